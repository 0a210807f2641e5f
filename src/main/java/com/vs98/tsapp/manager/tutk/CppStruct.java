/*
 * Converts device control messages between raw byte blocks and Java objects. fromBuffer creates an
 * instance through the class's no-argument constructor and fills it from a little-endian reader
 * over the given bytes. toBuffer goes the other way, writing through a little-endian writer into
 * an in-memory stream. readObj fills an instance from a reader the caller supplies, so the stream
 * position and byte order are the caller's choice. The @StructType classes number their fields for
 * the struct library; fixed-length text fields are byte arrays, filled through string2Bytes and
 * read back with new String(...).trim(). The ENUM_ classes hold plain int or byte constants for
 * values carried in those fields.
 */
package com.vs98.tsapp.manager.tutk;

import com.vs98.struct.ByteWriters;
import com.vs98.struct.FieldOrder;
import com.vs98.struct.StructException;
import com.vs98.struct.StructReader;
import com.vs98.struct.StructType;
import com.vs98.struct.StructWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

// C 结构体的 Java 映射，@FieldOrder 决定字段在字节流中的顺序（小端）
public class CppStruct {

    /**
     * Creates an instance of clazz and lets the caller's reader fill it. clazz needs an accessible
     * no-argument constructor, which the public static nested classes below have. Without the
     * static modifier, newInstance would fail and this would return null. Any exception, from
     * instantiation or from reading, is printed and turns into a null result, so callers have to
     * check for null.
     */
    public static <T> T readObj(StructReader reader, Class<T> clazz) {
        T obj = null;
        try {
            obj = clazz.newInstance();
            reader.readObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // obj may already hold a partly filled instance when readObject throws; resetting it
            // keeps that half-read object from reaching the caller.
            obj = null;
        }
        return obj;
    }

    // 字节序列表示成类实例
    public static <T> T fromBuffer(byte[] buffer, Class<T> clazz) {
        try {
            T obj = clazz.newInstance();
            ByteWriters.newReader(new ByteArrayInputStream(buffer),
                    ByteOrder.LITTLE_ENDIAN).readObject(obj);

            return obj;
        } catch (Exception e) {
            // Failures are only printed, so control falls through to return null; callers cannot
            // tell an instantiation error from a short or malformed buffer.
            e.printStackTrace();
        }

        return null;
    }

    // 类实例表示成字节序列
    public static <T> byte[] toBuffer(T obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StructWriter writer = ByteWriters.newWriter(out, ByteOrder.LITTLE_ENDIAN);
        try {
            writer.writeObject(obj);
        } catch (StructException e) {
            e.printStackTrace();
            // Any bytes the writer already produced are dropped, and the empty array signals the
            // failure.
            return new byte[0];
        }
        return out.toByteArray();
    }

    // 字符串字节写入定长数组
    public static void string2Bytes(byte[] b, String str) {
        System.arraycopy(str.getBytes(), 0, b, 0, str.getBytes().length);
    }

    /**
     * The declared sizes add up to 200 bytes: two ints (8), seven single flag bytes (7), flag[9],
     * six setting bytes (6) and reserved[170]. The array lengths come from the initializers, so
     * they fix how many bytes those fields take.
     */
    @StructType
    public static class SMsgAVIoctrlGetAiResp {
        @FieldOrder(order = 0)
        public int abilityAI;
        @FieldOrder(order = 1)
        public int abilityPTZ;
        @FieldOrder(order = 2)
        public byte flagFaceDetect;
        @FieldOrder(order = 3)
        public byte flagFigureDetect;
        @FieldOrder(order = 4)
        public byte flagCarDetect;
        @FieldOrder(order = 5)
        public byte flagAnimalDetect;
        @FieldOrder(order = 6)
        public byte flagMoveDetect;
        @FieldOrder(order = 7)
        public byte flagAdvMoveDetect;
        @FieldOrder(order = 8)
        public byte flagFaceRecognition;
        @FieldOrder(order = 9)
        public byte[] flag = new byte[9];
        @FieldOrder(order = 10)
        public byte trackMode;
        @FieldOrder(order = 11)
        public byte trackTime;
        @FieldOrder(order = 12)
        public byte checkSize;
        @FieldOrder(order = 13)
        public byte checkSensitivity;
        @FieldOrder(order = 14)
        public byte dispRegion;
        @FieldOrder(order = 15)
        public byte dispTarget;
        @FieldOrder(order = 16)
        public byte[] reserved = new byte[170];

        // 无符号读取
        public int getTrackTime() {
            return trackTime & 0xff;
        }

        /**
         * Keeps only the low 8 bits. 200 is stored as the byte -56 and reads back as 200 through
         * getTrackTime, while 300 wraps to 44.
         */
        public void setTrackTime(int trackTime) {
            this.trackTime = (byte) (trackTime & 0xff);
        }
    }

    /**
     * Same field sequence and sizes as SMsgAVIoctrlGetAiResp, so the values of a received response
     * can be copied field by field into a request and sent back changed.
     */
    @StructType
    public static class SMsgAVIoctrlSetAiReq {
        @FieldOrder(order = 0)
        public int abilityAI;
        @FieldOrder(order = 1)
        public int abilityPTZ;
        @FieldOrder(order = 2)
        public byte flagFaceDetect;
        @FieldOrder(order = 3)
        public byte flagFigureDetect;
        @FieldOrder(order = 4)
        public byte flagCarDetect;
        @FieldOrder(order = 5)
        public byte flagAnimalDetect;
        @FieldOrder(order = 6)
        public byte flagMoveDetect;
        @FieldOrder(order = 7)
        public byte flagAdvMoveDetect;
        @FieldOrder(order = 8)
        public byte flagFaceRecognition;
        @FieldOrder(order = 9)
        public byte[] flag = new byte[9];
        @FieldOrder(order = 10)
        public byte trackMode;
        @FieldOrder(order = 11)
        public byte trackTime;
        @FieldOrder(order = 12)
        public byte checkSize;
        @FieldOrder(order = 13)
        public byte checkSensitivity;
        @FieldOrder(order = 14)
        public byte dispRegion;
        @FieldOrder(order = 15)
        public byte dispTarget;
        @FieldOrder(order = 16)
        public byte[] reserved = new byte[170];

        // 无符号读取
        public int getTrackTime() {
            return trackTime & 0xff;
        }

        /**
         * Same unsigned handling as the response class: values 0 to 255 round-trip, and larger
         * ones keep only their low byte.
         */
        public void setTrackTime(int trackTime) {
            this.trackTime = (byte) (trackTime & 0xff);
        }
    }

    /**
     * 16 bytes: the control int followed by 12 reserved bytes.
     */
    @StructType
    public static class SMsgAVIoctrlLightCmdReq {
        @FieldOrder(order = 0)
        public int control;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[12];
    }

    /**
     * A single int followed by 640 reserved bytes, 644 bytes in all.
     */
    @StructType
    public static class SMsgAVIoctrlGetWkStateResp {
        @FieldOrder(order = 0)
        public int pwm_light_level;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[640];
    }

    @StructType
    public static class Point {
        @FieldOrder(order = 0)
        public int x;
        @FieldOrder(order = 1)
        public int y;
    }

    /**
     * The request and SMsgGetAlarmRectResp below share the width-then-height int layout, so a size
     * read from the device can be sent back unchanged.
     */
    @StructType
    public static class SMsgSetAlarmRectReq {
        @FieldOrder(order = 0)
        public int width;
        @FieldOrder(order = 1)
        public int height;
    }

    @StructType
    public static class SMsgGetAlarmRectResp {
        @FieldOrder(order = 0)
        public int width;
        @FieldOrder(order = 1)
        public int height;
    }

    /**
     * A result int followed by 4 reserved bytes.
     */
    @StructType
    public static class SMsgSetAlarmRectResp {
        @FieldOrder(order = 0)
        public int result;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * 152 bytes: fileName[128], two 8-byte longs and two ints. OffSet and fileSize are Java longs
     * and so are signed.
     */
    @StructType
    public static class StransferFileInfo {
        @FieldOrder(order = 0)
        public byte[] fileName = new byte[128];
        @FieldOrder(order = 1)
        public long OffSet;
        @FieldOrder(order = 2)
        public long fileSize;
        @FieldOrder(order = 3)
        public int transferFlag;
        @FieldOrder(order = 4)
        public int c_pad;

        /**
         * A null name is ignored and leaves the previous bytes in place. A name longer than 128
         * encoded bytes makes string2Bytes throw.
         */
        public void setFileName(String fileName) {
            if (fileName != null) {
                CppStruct.string2Bytes(this.fileName, fileName);
            }

        }
    }

    /**
     * Same 12-byte header layout as SMsgAVIoctrlListEventResp: two ints, then index, endflag and
     * count, then one reserved byte.
     */
    @StructType
    public static class SMsgAVIoctrlListFileEventResp {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int total;
        @FieldOrder(order = 2)
        public byte index;
        @FieldOrder(order = 3)
        public byte endflag;
        @FieldOrder(order = 4)
        public byte count;
        @FieldOrder(order = 5)
        public byte[] reserved = new byte[1];
    }
    ;

    /**
     * Unlike SAvEvent, both time fields start as null here. A caller building one of these for
     * sending has to assign two STimeDay objects first.
     */
    @StructType
    public static class SfileNameEvent {
        @FieldOrder(order = 0)
        public STimeDay stBeginTime;
        @FieldOrder(order = 1)
        public STimeDay stEndTime;
        @FieldOrder(order = 2)
        public byte event;
        @FieldOrder(order = 3)
        public byte status;
        @FieldOrder(order = 4)
        public byte[] fileName = new byte[32];
        @FieldOrder(order = 5)
        public byte[] reserved = new byte[2];



        /**
         * trim drops the zero padding that follows a short name, because NUL is below U+0020. It
         * would also strip real leading or trailing spaces from the name.
         */
        public String getFileName() {
            return new String(fileName).trim();
        }


    }

    @StructType
    public static class SMsgAVIoctrlFileInfoResp {
        @FieldOrder(order = 0)
        public int command;
        @FieldOrder(order = 1)
        public int result;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[4];
    }

    /**
     * fileName[128] followed by an 8-byte offset. setFileName follows the same null and length
     * rules as in StransferFileInfo.
     */
    @StructType
    public static class SMsgAVIoctrlFileInfo {
        @FieldOrder(order = 0)
        public byte[] fileName = new byte[128];
        @FieldOrder(order = 1)
        public long OffSet;

        public void setFileName(String fileName) {
            if (fileName != null) {
                CppStruct.string2Bytes(this.fileName, fileName);
            }

        }
    }

    @StructType
    public static class SMsgAVIoctrlShellResp {
        @FieldOrder(order = 0)
        public int result;
        @FieldOrder(order = 1)
        public byte[] msg = new byte[640];
        /**
         * trim removes the NUL padding and also any trailing newline in the text. For example,
         * "ok\n" followed by zeros returns "ok".
         */
        public String getMsg() {
            return new String(this.msg).trim();
        }
    }

    @StructType
    public static class SMsgAVIoctrlShellReq {
        @FieldOrder(order = 0)
        public int waitEnd;
        @FieldOrder(order = 1)
        public byte[] value = new byte[250];

        /**
         * There is no null check here, unlike setFileName, so a null value throws
         * NullPointerException. The value must encode to at most 250 bytes.
         */
        public void setValue(String value) {
            CppStruct.string2Bytes(this.value, value);
        }
    }


    /**
     * 12 bytes: a 2-byte year, six single bytes and a 4-byte nGMTOffset. The single-byte fields
     * are signed, but the clock values they hold stay below 128.
     */
    @StructType
    public static class SMsgAVIoctrlSetDeviceTimeReq {
        @FieldOrder(order = 0)
        public short year;
        @FieldOrder(order = 1)
        public byte month;
        @FieldOrder(order = 2)
        public byte day;
        @FieldOrder(order = 3)
        public byte hour;
        @FieldOrder(order = 4)
        public byte minute;
        @FieldOrder(order = 5)
        public byte second;
        @FieldOrder(order = 6)
        public byte nIsSupportSync;
        @FieldOrder(order = 7)
        public int nGMTOffset;

    }

    /**
     * A result int followed by 4 reserved bytes, the same shape as SMsgAVIoctrlSetStreamCtrlResp.
     */
    @StructType
    public static class SMsgAVIoctrlSetDeviceTimeResp {
        @FieldOrder(order = 0)
        public int result;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[4];
    }
    // get == set
    @StructType
    public static class SMsgAVIoctrlGetDeviceTimeResp extends SMsgAVIoctrlSetDeviceTimeReq {

    }

    @StructType
    public static class SMsgAVIoctrlPlayRecordResp {
        @FieldOrder(order = 0)
        public int command;
        @FieldOrder(order = 1)
        public int result;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[4];
    }


    /**
     * Values for the int command field of SMsgAVIoctrlPlayRecord. The numbering jumps from 0x07 to
     * 0x10, so code that loops or range-checks over these must not assume they are contiguous.
     */
    public static final class ENUM_PLAYCONTROL {
        public static final int AVIOCTRL_RECORD_PLAY_PAUSE			= 0x00;
        public static final int AVIOCTRL_RECORD_PLAY_STOP			= 0x01;

        public static final int AVIOCTRL_RECORD_PLAY_STEPFORWARD	= 0x02;
        public static final int AVIOCTRL_RECORD_PLAY_STEPBACKWARD	= 0x03;
        public static final int AVIOCTRL_RECORD_PLAY_FORWARD		= 0x04;
        public static final int AVIOCTRL_RECORD_PLAY_BACKWARD		= 0x05;

        public static final int AVIOCTRL_RECORD_PLAY_SEEKTIME		= 0x06;
        public static final int AVIOCTRL_RECORD_PLAY_END			= 0x07;

        public static final int AVIOCTRL_RECORD_PLAY_START			= 0x10;

    };

    /**
     * Event codes run 0 to 9 and then 16 to 21, with nothing defined for 10 to 15. The event
     * fields in the list structs are bytes, so these int values need a (byte) cast there; all of
     * them fit.
     */
    public static final class ENUM_EVENTTYPE {
        public static final int AVIOCTRL_EVENT_ALL					= 0;
        public static final int AVIOCTRL_EVENT_MOTIONDECT			= 1;
        public static final int AVIOCTRL_EVENT_VIDEOLOST			= 2;
        public static final int AVIOCTRL_EVENT_IOALARM				= 3;
        public static final int AVIOCTRL_EVENT_MOTIONPASS			= 4;
        public static final int AVIOCTRL_EVENT_VIDEORESUME			= 5;
        public static final int AVIOCTRL_EVENT_IOALARMPASS			= 6;
        public static final int AVIOCTRL_EVENT_MOVIE				= 7;
        public static final int AVIOCTRL_EVENT_TIME_LAPSE			= 8;
        public static final int AVIOCTRL_EVENT_EMERGENCY			= 9;
        public static final int AVIOCTRL_EVENT_EXPT_REBOOT			= 16;
        public static final int AVIOCTRL_EVENT_SDFAULT				= 17;
        public static final int AVIOCTRL_EVENT_FULLTIME_RECORDING	= 18;
        public static final int AVIOCTRL_EVENT_PIR					= 19;
        public static final int AVIOCTRL_EVENT_RINGBELL				= 20;
        public static final int AVIOCTRL_EVENT_SOUND				= 21;
    }

    /**
     * 20 bytes: seqNo, timeStamp and 12 reserved bytes. SMsgAVIoctrlHeartbeatResp adds nothing, so
     * the reply has the same shape as the request.
     */
    @StructType
    public static class SMsgAVIoctrlHeartbeatReq {
        @FieldOrder(order = 0)
        public int seqNo;
        @FieldOrder(order = 1)
        public int timeStamp;
        @FieldOrder(order = 2)
        public byte[] reserve = new byte[12];
    }

    @StructType
    public static class SMsgAVIoctrlHeartbeatResp extends SMsgAVIoctrlHeartbeatReq {

    }

    /**
     * 8 bytes: a 2-byte year and six single bytes. Its fields are signed Java bytes, so a value
     * above 127 would read negative unless masked with & 0xff, as getTrackTime does. Calendar and
     * clock fields stay below that.
     */
    @StructType
    public static class STimeDay {
        @FieldOrder(order = 0)
        public short year;
        @FieldOrder(order = 1)
        public byte month;
        @FieldOrder(order = 2)
        public byte day;
        @FieldOrder(order = 3)
        public byte wday;
        @FieldOrder(order = 4)
        public byte hour;
        @FieldOrder(order = 5)
        public byte minute;
        @FieldOrder(order = 6)
        public byte second;
    }

    /**
     * 24 bytes: channel, two 8-byte times, event, status and 2 reserved bytes. The times are
     * created here, so callers can set their fields directly without assigning new objects.
     */
    @StructType
    public static class SMsgAVIoctrlListEventReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public STimeDay stStartTime = new STimeDay();
        @FieldOrder(order = 2)
        public STimeDay stEndTime = new STimeDay();
        @FieldOrder(order = 3)
        public byte event;
        @FieldOrder(order = 4)
        public byte status;
        @FieldOrder(order = 5)
        public byte[] reserved = new byte[2];
    }

    /**
     * 20 bytes: two 8-byte times, event, status and 2 reserved bytes.
     */
    @StructType
    public static class SAvEvent {
        @FieldOrder(order = 0)
        public STimeDay stBeginTime = new STimeDay();
        @FieldOrder(order = 1)
        public STimeDay stEndTime = new STimeDay();
        @FieldOrder(order = 2)
        public byte event;
        @FieldOrder(order = 3)
        public byte status;
        @FieldOrder(order = 4)
        public byte[] reserved = new byte[2];
    }

    /**
     * Header of 12 bytes: channel and total as ints, then index, endflag and count as single
     * bytes, plus one reserved byte.
     */
    @StructType
    public static class SMsgAVIoctrlListEventResp {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int total;
        @FieldOrder(order = 2)
        public byte index;
        @FieldOrder(order = 3)
        public byte endflag;
        @FieldOrder(order = 4)
        public byte count;
        @FieldOrder(order = 5)
        public byte[] reserved = new byte[1];
    }

    /**
     * 24 bytes: three ints, an 8-byte STimeDay and 4 reserved bytes. command takes
     * ENUM_PLAYCONTROL values.
     */
    @StructType
    public static class SMsgAVIoctrlPlayRecord {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int command;
        @FieldOrder(order = 2)
        public int Param;
        @FieldOrder(order = 3)
        public STimeDay stTimeDay = new STimeDay();
        @FieldOrder(order = 4)
        public byte[] reserved = new byte[4];
    }

    public static final class ENUM_PB_TYPE {
        public static final byte E_PB_BY_FILE	= 0;
        public static final byte E_PB_BY_TIME 	= 1;
    };



    /**
     * 28 bytes: an 8-byte STimeDay, an 8-byte long time, channel, event and 4 reserved bytes.
     */
    @StructType
    public static class SMsgAVIoctrlEvent {
        @FieldOrder(order = 0)
        public STimeDay stTime = new STimeDay();
        @FieldOrder(order = 1)
        public long time;
        @FieldOrder(order = 2)
        public int channel;
        @FieldOrder(order = 3)
        public int event;
        @FieldOrder(order = 4)
        public byte[] reserved = new byte[4];
    }

    /**
     * 8 bytes: channel, a mode byte and 3 reserved bytes. The response below keeps this shape but
     * carries a result byte where mode is.
     */
    @StructType
    public static class SMsgAVIoctrlSetEnvironmentReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte mode;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[3];
    }

    @StructType
    public static class SMsgAVIoctrlSetEnvironmentResp {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte result;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[3];
    }


    /**
     * Also 8 bytes, with a second mode byte taking one of the reserved slots of the request.
     */
    @StructType
    public static class SMsgAVIoctrlGetEnvironmentResp {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte mode;
        @FieldOrder(order = 2)
        public byte TwolightMode;
        @FieldOrder(order = 3)
        public byte[] reserved = new byte[2];
    }

    /**
     * These are byte constants, but the lang field of SMsgAVIoctrlSetSystemReq is an int, so they
     * widen on assignment without a cast.
     */
    public static final class ENUM_LANGUAGE_TYPE {
        public static final byte AVIOCTRL_LANG_EN = 0;
        public static final byte AVIOCTRL_LANG_ZH = 1;
    };

    @StructType
    public static class SMsgAVIoctrlSetSystemReq {
        @FieldOrder(order = 0)
        public int power_ctrl;
        @FieldOrder(order = 1)
        public int lang;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[4];
    }

    /**
     * The three subclasses add no fields, so set response, get request and get response all share
     * the 12-byte power_ctrl, lang, reserved[4] layout.
     */
    @StructType
    public static class SMsgAVIoctrlSetSystemResp extends SMsgAVIoctrlSetSystemReq{	}

    @StructType
    public static class SMsgAVIoctrlGetSystemReq extends SMsgAVIoctrlSetSystemReq{	}

    @StructType
    public static class SMsgAVIoctrlGetSystemResp extends SMsgAVIoctrlSetSystemReq{	}

    /**
     * Byte constants that match the byte mode field of the video-mode structs, so they can be
     * assigned without a cast.
     */
    public static final class ENUM_VIDEO_MODE {
        public static final byte AVIOCTRL_VIDEOMODE_NORMAL				= 0;
        public static final byte AVIOCTRL_VIDEOMODE_FLIP				= 1;
        public static final byte AVIOCTRL_VIDEOMODE_MIRROR				= 2;
        public static final byte AVIOCTRL_VIDEOMODE_FLIP_MIRROR			= 3;
    };

    @StructType
    public static class SMsgAVIoctrlGetVideoModeReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[4];
    }

    @StructType
    public static class SMsgAVIoctrlGetVideoModeResp {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte mode;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[3];
    }
    @StructType
    public static class SMsgAVIoctrlSetVideoModeResp {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte result;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[3];
    }

    /**
     * Inherits channel, mode and reserved[3] from the get response, so a read mode can be changed
     * and sent back in the same object shape.
     */
    @StructType
    public static class SMsgAVIoctrlSetVideoModeReq extends SMsgAVIoctrlGetVideoModeResp {

    }


    /**
     * 8 bytes: two shorts followed by 4 reserved bytes.
     */
    @StructType
    public static class SStreamDef{
        @FieldOrder(order = 0)
        public short index;
        @FieldOrder(order = 1)
        public short channel;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[4];
    }

    @StructType
    public static class SMsgAVIoctrlGetSupportStreamReq{
        @FieldOrder(order = 0)
        public byte[] reserved = new byte[4];
    }

    /**
     * streams holds a single SStreamDef and starts as null, so it has to be assigned before an
     * instance is written.
     */
    @StructType
    public static class SMsgAVIoctrlGetSupportStreamResp {
        @FieldOrder(order = 0)
        public int number;
        @FieldOrder(order = 1)
        public SStreamDef streams;
    }

    @StructType
    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[4];
    }

    @StructType
    public static class SMsgAVIoctrlGetAudioOutFormatResp extends SMsgAVIoctrlGetAudioOutFormatReq{
        /**
         * Numbered 2 so it follows the inherited channel (0) and reserved (1) fields, giving
         * channel, reserved[4], format.
         */
        @FieldOrder(order = 2)
        public int format;
    }

    /**
     * Inherits channel and 4 reserved bytes from SMsgAVIoctrlGetEnvironmentReq and adds nothing.
     */
    @StructType
    public static class SMsgAVIoctrlReceiveFirstIFrame extends SMsgAVIoctrlGetEnvironmentReq {

    }

    /**
     * Values for the byte flags field of FrameInfo; all fit in a byte without loss.
     */
    public static final class ENUM_FRAMEFLAG {
        public static final int IPC_FRAME_FLAG_PBFRAME		= 0x00;	// record playback frame
        public static final int IPC_FRAME_FLAG_IFRAME		= 0x01;
        public static final int IPC_FRAME_FLAG_MD			= 0x02;	// motion detection
        public static final int IPC_FRAME_FLAG_IO			= 0x03; // external alarm
    };

    /**
     * The audio values are not listed in numeric order: AAC, G711U and G711A (0x88 to 0x8A) sit
     * below ADPCM (0x8B) even though they are listed after MP3 and G726. Compare by value, not by
     * position in this list.
     */
    public static final class ENUM_CODECID {
        public static final int MEDIA_CODEC_UNKNOWN			= 0x00;
        public static final int MEDIA_CODEC_VIDEO_MPEG4		= 0x4C;
        public static final int MEDIA_CODEC_VIDEO_H263		= 0x4D;
        public static final int MEDIA_CODEC_VIDEO_H264		= 0x4E;
        public static final int MEDIA_CODEC_VIDEO_MJPEG		= 0x4F;
        public static final int MEDIA_CODEC_VIDEO_HEVC		= 0x50;

        public static final int MEDIA_CODEC_AUDIO_ADPCM		= 0x8B;
        public static final int MEDIA_CODEC_AUDIO_PCM		= 0x8C;
        public static final int MEDIA_CODEC_AUDIO_SPEEX		= 0x8D;
        public static final int MEDIA_CODEC_AUDIO_MP3		= 0x8E;
        public static final int MEDIA_CODEC_AUDIO_G726		= 0x8F;
        public static final int MEDIA_CODEC_AUDIO_AAC		= 0x88;
        public static final int MEDIA_CODEC_AUDIO_G711U		= 0x89;
        public static final int MEDIA_CODEC_AUDIO_G711A		= 0x8A;
        public static final int MEDIA_CODEC_AUDIO_OPUS		= 0xE1;
    };

    /**
     * 16 bytes: a 2-byte codec_id, three single bytes, 3 reserved bytes and two ints. codec_id is
     * a short, so even 0xE1 (225) from ENUM_CODECID fits without going negative.
     */
    @StructType
    public static final class FrameInfo {
        @FieldOrder(order = 0)
        public short codec_id;
        @FieldOrder(order = 1)
        public byte flags;
        @FieldOrder(order = 2)
        public byte cam_index;
        @FieldOrder(order = 3)
        public byte onlineNum;
        @FieldOrder(order = 4)
        public byte[] reserve1 = new byte[3];
        @FieldOrder(order = 5)
        public int utctime;
        @FieldOrder(order = 6)
        public int timestamp;

    }

    /**
     * Values for the int recordType fields of the record structs.
     */
    public static final class ENUM_RECORD_TYPE {
        public static final int AVIOTC_RECORDTYPE_OFF				= 0;
        public static final int AVIOTC_RECORDTYPE_FULLTIME			= 1;
        public static final int AVIOTC_RECORDTYPE_ALARM				= 2;
        public static final int AVIOTC_RECORDTYPE_MANUAL			= 3;
        public static final int AVIOTC_RECORDTYPE_SCHEDULE			= 4;
    };

    public static final class ENUM_AUDIO_CHANNEL {
        public static final int AUDIO_CHANNEL_MONO				= 0;
        public static final int AUDIO_CHANNEL_STERO				= 1;
    }

    public static final class ENUM_AUDIO_DATABITS {
        public static final int AUDIO_DATABITS_8				= 0;
        public static final int AUDIO_DATABITS_16				= 1;
    }

    /**
     * These are indices, not rates: AUDIO_SAMPLE_16K is 3, not 16000, so convert before using them
     * as a frequency.
     */
    public static final class ENUM_AUDIO_SAMPLERATE {
        public static final int AUDIO_SAMPLE_8K					= 0;
        public static final int AUDIO_SAMPLE_11K				= 1;
        public static final int AUDIO_SAMPLE_12K				= 2;
        public static final int AUDIO_SAMPLE_16K				= 3;
        public static final int AUDIO_SAMPLE_22K				= 4;
        public static final int AUDIO_SAMPLE_24K				= 5;
        public static final int AUDIO_SAMPLE_32K				= 6;
        public static final int AUDIO_SAMPLE_44K				= 7;
        public static final int AUDIO_SAMPLE_48K				= 8;
    }

    /**
     * Six ints and 4 reserved bytes, 28 bytes. SMsgAVIoctrlGetRecordResp below has the identical
     * layout.
     */
    @StructType
    public static class SMsgAVIoctrlGetRecordReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int recordType;
        @FieldOrder(order = 2)
        public int startHour;
        @FieldOrder(order = 3)
        public int startMins;
        @FieldOrder(order = 4)
        public int closeHour;
        @FieldOrder(order = 5)
        public int closeMins;
        @FieldOrder(order = 6)
        public byte[] reserved = new byte[4];
    }

    @StructType
    public static class SMsgAVIoctrlGetRecordResp {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int recordType;
        @FieldOrder(order = 2)
        public int startHour;
        @FieldOrder(order = 3)
        public int startMins;
        @FieldOrder(order = 4)
        public int closeHour;
        @FieldOrder(order = 5)
        public int closeMins;
        @FieldOrder(order = 6)
        public byte[] reserved = new byte[4];
    }

    /**
     * 12 bytes: channel, recordType and 4 reserved bytes.
     */
    @StructType
    public static class SMsgAVIoctrlSetRecordReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int recordType;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[4];
    }

    /**
     * The parent is declared further down; Java resolves it regardless of order. The reply is the
     * 8-byte result-plus-reserved shape.
     */
    @StructType
    public static class SMsgAVIoctrlSetRecordResp extends SMsgAVIoctrlSetStreamCtrlResp {

    }

    /**
     * Three ints, 12 bytes. The get response extends this and so has the same layout.
     */
    @StructType
    public static class SMsgAVIoctrlSetRcdDurationReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int presecond;
        @FieldOrder(order = 2)
        public int durasecond;
    }


    @StructType
    public static class SMsgAVIoctrlGetRcdDurationResp extends SMsgAVIoctrlSetRcdDurationReq {

    }

    @StructType
    public static class SMsgAVIoctrlSetRcdDurationResp extends SMsgAVIoctrlSetStreamCtrlResp {

    }

    @StructType
    public static class SMsgAVIoctrlSetMotionDetectReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int sensitivity;
    }
    @StructType
    public static class SMsgAVIoctrlSetMotionDetectResp extends SMsgAVIoctrlSetStreamCtrlResp {

    }
    @StructType
    public static class SMsgAVIoctrlGetMotionDetectResp extends SMsgAVIoctrlSetMotionDetectReq {

    }
    /**
     * Inherits the 8-byte channel, streamNo, sendAudio, reserved[2] layout of
     * SMsgAVIoctrlAVStream; SMsgAVIoctrlGetRcdDurationReq does the same.
     */
    @StructType
    public static class SMsgAVIoctrlGetMotionDetectReq extends SMsgAVIoctrlAVStream{
    }
    @StructType
    public static class SMsgAVIoctrlGetRcdDurationReq extends SMsgAVIoctrlAVStream{
    }


    /**
     * 36 bytes: ssid[32] plus four single bytes.
     */
    @StructType
    public static class SWifiAp {
        @FieldOrder(order = 0)
        public byte[] ssid = new byte[32];
        @FieldOrder(order = 1)
        public byte mode;
        @FieldOrder(order = 2)
        public byte enctype;
        @FieldOrder(order = 3)
        public byte signal;
        @FieldOrder(order = 4)
        public byte status;

        /**
         * The zero padding after a short SSID is removed by trim.
         */
        public String getSsid() {
            return new String(this.ssid).trim();
        }
    }
    @StructType
    public static class SMsgAVIoctrlListWifiApReq{
        @FieldOrder(order = 0)
        public byte[] reserved = new byte[4];
    }
    @StructType
    public static class SMsgAVIoctrlListWifiApResp{
        @FieldOrder(order = 0)
        public int number;
    }
    // SetWifi
    @StructType
    public static class SMsgAVIoctrlSetWifiReq {
        /**
         * 76 bytes: ssid[32], password[32], two single bytes and 10 reserved bytes. Both setters
         * go through string2Bytes, so they throw on null or on text longer than 32 encoded bytes.
         */
        @FieldOrder(order = 0)
        public byte[] ssid = new byte[32];
        @FieldOrder(order = 1)
        public byte[] password = new byte[32];
        @FieldOrder(order = 2)
        public byte mode;
        @FieldOrder(order = 3)
        public byte enctype;
        @FieldOrder(order = 4)
        public byte[] reserved = new byte[10];

        /**
         * Only the leading bytes are overwritten. On an instance that is reused, a shorter new
         * password leaves the tail of the old one, which getPassword would then return joined to
         * it.
         */
        public void setPassword(String password) {
            CppStruct.string2Bytes(this.password, password);
        }

        public String getPassword() {
            return new String(this.password).trim();
        }

        public void setSsid(String ssid) {
            CppStruct.string2Bytes(this.ssid, ssid);
        }

        public String getSsid() {
            return new String(this.ssid).trim();
        }
    }
    // SetWifi SetRes
    @StructType
    public static class SMsgAVIoctrlSetWifiResp extends SMsgAVIoctrlSetStreamCtrlResp{

    }

    /**
     * Differs from SMsgAVIoctrlSetWifiReq only in its 64-byte password, so it is 108 bytes and
     * takes longer passwords.
     */
    @StructType
    public static class SMsgAVIoctrlSetWifiReq2 {
        @FieldOrder(order = 0)
        public byte[] ssid = new byte[32];
        @FieldOrder(order = 1)
        public byte[] password = new byte[64];
        @FieldOrder(order = 2)
        public byte mode;
        @FieldOrder(order = 3)
        public byte enctype;
        @FieldOrder(order = 4)
        public byte[] reserved = new byte[10];

        public void setPassword(String password) {
            CppStruct.string2Bytes(this.password, password);
        }

        public void setSsid(String ssid) {
            CppStruct.string2Bytes(this.ssid, ssid);
        }
    }

    //GetWIFI
    @StructType
    public static class SMsgAVIoctrlGetWifiResp {
        /**
         * 68 bytes: ssid[32], password[32] and four single bytes. The getters trim off the zero
         * padding.
         */
        @FieldOrder(order = 0)
        public byte[] ssid = new byte[32];
        @FieldOrder(order = 1)
        public byte[] password = new byte[32];
        @FieldOrder(order = 2)
        public byte mode;
        @FieldOrder(order = 3)
        public byte enctype;
        @FieldOrder(order = 4)
        public byte signal;
        @FieldOrder(order = 5)
        public byte status;

        public String getSsid() {
            return new String(this.ssid).trim();
        }
        public String getPassword() {
            return new String(this.password).trim();
        }

    }
    @StructType
    public static class SMsgAVIoctrlGetWifiResp2 extends SMsgAVIoctrlGetWifiResp {
        /**
         * The parent's password field, in its place after ssid, is 64 bytes here; getPassword()
         * reads it.
         */
        {
            // Java runs the parent's field initializers before this block, so the 32-byte array is
            // created first and then replaced.
            password = new byte[64];
        }
    }

    @StructType
    public static class SMsgAVIoctrlGetWifiReq {
        @FieldOrder(order = 0)
        public byte[] reserved = new byte[4];
    }

    // modify passwd set
    @StructType
    public static class SMsgAVIoctrlSetPasswdReq {
        /**
         * 96 bytes of three 32-byte text fields. There are no setters, so callers fill them with
         * string2Bytes under the same length limit.
         */
        @FieldOrder(order = 0)
        public byte[] user = new byte[32];
        @FieldOrder(order = 1)
        public byte[] oldpasswd = new byte[32];
        @FieldOrder(order = 2)
        public byte[] newpasswd = new byte[32];

    }
    @StructType
    public static class SMsgAVIoctrlSetPasswdResp extends SMsgAVIoctrlSetStreamCtrlResp{

    }


    @StructType
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte quality;
        @FieldOrder(order = 2)
        public byte streamNo;
        @FieldOrder(order = 3)
        public byte[] reserved = new byte[2];
    }

    @StructType
    public static class SMsgAVIoctrlGetStreamCtrlResq extends SMsgAVIoctrlSetStreamCtrlReq{

    }

    /**
     * Shared reply shape: the set-record, set-duration, set-motion, set-wifi and set-password
     * responses extend it without adding fields.
     */
    @StructType
    public static class SMsgAVIoctrlSetStreamCtrlResp {
        @FieldOrder(order = 0)
        public int result;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * 268 bytes: three ints followed by a 256-byte time-zone string.
     */
    @StructType
    public static class SMsgAVIoctrlTimeZone {
        @FieldOrder(order = 0)
        public int cbSize;
        @FieldOrder(order = 1)
        public int nIsSupportTimeZone;
        @FieldOrder(order = 2)
        public int nTimeZone;
        @FieldOrder(order = 3)
        public byte[] szTimeZoneString = new byte[256];
    }

    /**
     * status takes ENUM_SD_STATUS_TYPE values. size, free and format_process are signed ints.
     */
    @StructType
    public static class SMsgAVIoctrlGetSDCardResp {
        @FieldOrder(order = 0)
        public int status;
        @FieldOrder(order = 1)
        public int size;
        @FieldOrder(order = 2)
        public int free;
        @FieldOrder(order = 3)
        public int format_process;
    }

    public static final class ENUM_SD_STATUS_TYPE {
        public static final int TUTK_SD_STATUS_NOTINIT			= 0x0000;
        public static final int TUTK_SD_STATUS_OK				= 0x0001;
        public static final int TUTK_SD_STATUS_NOTFORMAT		= 0x0002;
        public static final int TUTK_SD_STATUS_FORMAT_OK		= 0x0003;
        public static final int TUTK_SD_STATUS_READONLY			= 0x0004;
        public static final int TUTK_SD_STATUS_FORMATING		= 0x0005;
    };



    @StructType
    public static class SMsgAVIoctrlFormatExtStorageReq {
        @FieldOrder(order = 0)
        public int storage;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[4];
    }
    /**
     * channel-less 8-byte reply: the storage int, a result byte and 3 reserved bytes.
     */
    @StructType
    public static class SMsgAVIoctrlFormatExtStorageResp {
        @FieldOrder(order = 0)
        public int storage;
        @FieldOrder(order = 1)
        public byte result;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[3];
    }

    /**
     * 8 bytes: channel, a 2-byte avChannel and 2 reserved bytes.
     */
    @StructType
    public static class SMsgAVIoctrlSpeakerReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public short avChannel;
        @FieldOrder(order = 2)
        public byte[] reserved = new byte[2];
    }

    /**
     * 8 bytes: channel, streamNo, sendAudio and 2 reserved bytes. The get-motion-detect and
     * get-record-duration requests extend it.
     */
    @StructType
    public static class SMsgAVIoctrlAVStream {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte streamNo;
        @FieldOrder(order = 2)
        public byte sendAudio;
        @FieldOrder(order = 3)
        public byte[] reserved = new byte[2];
    }

    @StructType
    public static class SMsgAVIoctrlGetEnvironmentReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * Six ints and 8 reserved bytes, 32 bytes.
     */
    @StructType
    public static class SMsgAVIoctrlCurrentFlowInfo {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int total_frame_count;
        @FieldOrder(order = 2)
        public int lost_incomplete_frame_count;
        @FieldOrder(order = 3)
        public int total_expected_frame_size;
        @FieldOrder(order = 4)
        public int total_actual_frame_size;
        @FieldOrder(order = 5)
        public int timestamp_ms;
        @FieldOrder(order = 6)
        public byte[] reserved = new byte[8];
    }

    @StructType
    public static class SMsgAVIoctrlGetFlowInfoReq {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public int collect_interval;
    }

    /**
     * Adds nothing, so the reply carries the same channel and collect_interval ints as the
     * request.
     */
    @StructType
    public static class SMsgAVIoctrlGetFlowInfoResp extends SMsgAVIoctrlGetFlowInfoReq{

    }

    /**
     * 68 bytes: two shorts and a 64-byte id. The set form below is 578 bytes: one short, the
     * 64-byte id and four 128-byte text fields.
     */
    @StructType
    public static class SMsgAVIoctrlGetDropbox {
        @FieldOrder(order = 0)
        public short nSupportDropbox;
        @FieldOrder(order = 1)
        public short nLinked;
        @FieldOrder(order = 2)
        public byte[] szLinkUDID = new byte[64];
    }
    @StructType
    public static class SMsgAVIoctrlSetDropbox {
        @FieldOrder(order = 0)
        public short nLinked;
        @FieldOrder(order = 1)
        public byte[] szLinkUDID = new byte[64];
        @FieldOrder(order = 2)
        public byte[] szAccessToken = new byte[128];
        @FieldOrder(order = 3)
        public byte[] szAccessTokenSecret = new byte[128];
        @FieldOrder(order = 4)
        public byte[] szAppKey = new byte[128];
        @FieldOrder(order = 5)
        public byte[] szSecret = new byte[128];
    }

    /**
     * 32 bytes: channel, a 20-byte UID, event and 4 reserved bytes.
     */
    @StructType
    public static class SMsgAVIoctrlPushStream {
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte[] szDeviceUID = new byte[20];
        @FieldOrder(order = 2)
        public int event;
        @FieldOrder(order = 3)
        public byte[] reserved = new byte[4];
    }


    /**
     * 22 bytes. The 12-byte reserved block sits between the five trigger bytes and the schedule
     * bytes, so the schedule starts at byte 17.
     */
    @StructType
    public static class SMsgAVIoctrlMDAlarmReq {
        @FieldOrder(order = 0)
        public byte enable;
        @FieldOrder(order = 1)
        public byte level;
        @FieldOrder(order = 2)
        public byte trigAudioOut;
        @FieldOrder(order = 3)
        public byte trigRecord;
        @FieldOrder(order = 4)
        public byte trigMsgPush;
        @FieldOrder(order = 5)
        public byte[] resrver = new byte[12];
        @FieldOrder(order = 6)
        public byte frequency;
        @FieldOrder(order = 7)
        public byte startHour ;
        @FieldOrder(order = 8)
        public byte startMins;
        @FieldOrder(order = 9)
        public byte closeHour ;
        @FieldOrder(order = 10)
        public byte closeMins;
    }

    /**
     * 24 bytes: version[16] and two ints. The response subclass adds nothing.
     */
    @StructType
    public static class SMsgAVIoctrlUpdateProgressReq {
        @FieldOrder(order = 0)
        public byte[] version = new byte[16];
        @FieldOrder(order = 1)
        public int progress;
        @FieldOrder(order = 2)
        public int status;

        public String getVersion() {
            return new String(this.version).trim();
        }
    }

    @StructType
    public static class SMsgAVIoctrlUpdateProgressResp extends SMsgAVIoctrlUpdateProgressReq {

    }

    /**
     * 318 bytes: an int, md5[64] and urlAddr[250]. Neither setter guards against null, and each
     * throws on text longer than its array.
     */
    @StructType
    public static class SMsgAVIoctrlUpdateReq {
        @FieldOrder(order = 0)
        public int updateType;
        @FieldOrder(order = 1)
        public byte[] md5 = new byte[64];
        @FieldOrder(order = 2)
        public byte[] urlAddr = new byte[250];

        public void setUrlAddr(String urlAddr) {
            CppStruct.string2Bytes(this.urlAddr, urlAddr);
        }

        public void setMd5(String md5) {
            CppStruct.string2Bytes(this.md5, md5);
        }
    }

    @StructType
    public static class SMsgAVIoctrlAudioDevice {
        @FieldOrder(order = 0)
        public byte enableIn ;
        @FieldOrder(order = 1)
        public byte enableOut;
    }

    /**
     * 8 bytes of single-byte fields. control takes ENUM_PTZCMD values, which are already bytes.
     */
    @StructType
    public static class SMsgAVIoctrlPtzCmd {
        @FieldOrder(order = 0)
        public byte control;
        @FieldOrder(order = 1)
        public byte speed;
        @FieldOrder(order = 2)
        public byte point;
        @FieldOrder(order = 3)
        public byte limit;
        @FieldOrder(order = 4)
        public byte aux;
        @FieldOrder(order = 5)
        public byte channel;
        @FieldOrder(order = 6)
        public byte[] reserve = new byte[2];

    }



    /**
     * Commands run from 0 to 37 with no gaps.
     */
    public static final class ENUM_PTZCMD {
        public static final byte  AVIOCTRL_PTZ_STOP				= 0;
        public static final byte  AVIOCTRL_PTZ_UP				= 1;
        public static final byte  AVIOCTRL_PTZ_DOWN				= 2;
        public static final byte  AVIOCTRL_PTZ_LEFT				= 3;
        public static final byte  AVIOCTRL_PTZ_LEFT_UP			= 4;
        public static final byte  AVIOCTRL_PTZ_LEFT_DOWN		= 5;
        public static final byte  AVIOCTRL_PTZ_RIGHT			= 6;
        public static final byte  AVIOCTRL_PTZ_RIGHT_UP			= 7;
        public static final byte  AVIOCTRL_PTZ_RIGHT_DOWN		= 8;
        public static final byte  AVIOCTRL_PTZ_AUTO				= 9;
        public static final byte  AVIOCTRL_PTZ_SET_POINT		= 10;
        public static final byte  AVIOCTRL_PTZ_CLEAR_POINT		= 11;
        public static final byte  AVIOCTRL_PTZ_GOTO_POINT		= 12;
        public static final byte  AVIOCTRL_PTZ_SET_MODE_START	= 13;
        public static final byte  AVIOCTRL_PTZ_SET_MODE_STOP	= 14;
        public static final byte  AVIOCTRL_PTZ_MODE_RUN			= 15;
        public static final byte  AVIOCTRL_PTZ_MENU_OPEN		= 16;
        public static final byte  AVIOCTRL_PTZ_MENU_EXIT		= 17;
        public static final byte  AVIOCTRL_PTZ_MENU_ENTER		= 18;
        public static final byte  AVIOCTRL_PTZ_FLIP				= 19;
        public static final byte  AVIOCTRL_PTZ_START			= 20;
        public static final byte  AVIOCTRL_LENS_APERTURE_OPEN	= 21;
        public static final byte  AVIOCTRL_LENS_APERTURE_CLOSE	= 22;
        public static final byte  AVIOCTRL_LENS_ZOOM_IN			= 23;
        public static final byte  AVIOCTRL_LENS_ZOOM_OUT		= 24;
        public static final byte  AVIOCTRL_LENS_FOCAL_NEAR		= 25;
        public static final byte  AVIOCTRL_LENS_FOCAL_FAR		= 26;
        public static final byte  AVIOCTRL_AUTO_PAN_SPEED		= 27;
        public static final byte  AVIOCTRL_AUTO_PAN_LIMIT		= 28;
        public static final byte  AVIOCTRL_AUTO_PAN_START		= 29;
        public static final byte  AVIOCTRL_PATTERN_START		= 30;
        public static final byte  AVIOCTRL_PATTERN_STOP			= 31;
        public static final byte  AVIOCTRL_PATTERN_RUN			= 32;
        public static final byte  AVIOCTRL_SET_AUX				= 33;
        public static final byte  AVIOCTRL_CLEAR_AUX			= 34;
        public static final byte  AVIOCTRL_MOTOR_RESET_POSITION	= 35;
        public static final byte  AVIOCTRL_PTZ_LEFT_RIGHT_AUTO	= 36;
        public static final byte  AVIOCTRL_PTZ_UP_DOWN_AUTO		= 37;

    }

    /**
     * The declared sizes add up to 156 bytes. Text fields hid, version and model are zero-padded
     * arrays read through the trimming getters below.
     */
    @StructType
    public static class SMsgAVIoctrlGetCapacityResp{
        @FieldOrder(order = 0)
        public byte devType;
        @FieldOrder(order = 1)
        public byte netFamily;
        @FieldOrder(order = 2)
        public byte serverID;
        @FieldOrder(order = 3)
        public byte language;

        @FieldOrder(order = 4)
        public int odmID;
        @FieldOrder(order = 5)
        public byte []hid =new byte[32];
        @FieldOrder(order = 6)
        public byte []reserve1 = new byte[28];

        @FieldOrder(order = 7)
        public byte suportPTZ;
        @FieldOrder(order = 8)
        public byte suportAudioIn;
        @FieldOrder(order = 9)
        public byte suportAudioOut;
        @FieldOrder(order = 10)
        public byte suportStorage;
        @FieldOrder(order = 11)
        public int panoramaMode;
        @FieldOrder(order = 12)
        public byte []version =new byte[16];
        @FieldOrder(order = 13)
        public byte []model = new byte [16];

        @FieldOrder(order = 14)
        public int suportChannelNum;
        @FieldOrder(order = 15)
        public int manufacture;

        @FieldOrder(order = 16)
        public byte supportPir;
        @FieldOrder(order = 17)
        public byte supportDemolAlarm;
        @FieldOrder(order = 18)
        public byte supportWakeUpControl;
        @FieldOrder(order = 19)
        public byte supportOpenDoor;
        /**
         * Numbered 21 although it is declared before is_owner (20), so is_owner comes first in the
         * byte stream. When editing, follow the numbers, not the declaration order.
         */
        @FieldOrder(order = 21)
        public byte isupportLight;
        @FieldOrder(order = 20)
        public byte is_owner;
        @FieldOrder(order = 22)
        public byte obs;
        @FieldOrder(order = 23)
        public byte supportAIAlarm;
        @FieldOrder(order = 24)
        public byte []reserve2 = new byte[32];



        /**
         * Like the other getters, decodes with the default charset and trims away the zero
         * padding.
         */
        public String getHid()
        {
            return new String(hid).trim();
        }

        public String getVersion() {
            return new String(version).trim();
        }

        public String getModel() {
            return new String(model).trim();
        }




    }

    /**
     * 56 bytes. version here is an int, unlike the 16-byte text version in
     * SMsgAVIoctrlGetCapacityResp.
     */
    @StructType
    public static class SMsgAVIoctrlDeviceInfoResp{
        @FieldOrder(order = 0)
        public byte[] model = new byte[16];
        @FieldOrder(order = 1)
        public byte[] vendor = new byte[16];
        @FieldOrder(order = 2)
        public int version;
        @FieldOrder(order = 3)
        public int channel;
        @FieldOrder(order = 4)
        public int total;
        @FieldOrder(order = 5)
        public int free;
        @FieldOrder(order = 6)
        public byte reserved[] = new byte[8];

    }

    @StructType
    public static class SMsgAVIoctrlDeviceInfoReq {
        @FieldOrder(order = 0)
        public byte []reserved=new byte[4];

    }


    /**
     * 5 bytes: a single result byte followed by 4 reserved bytes.
     */
    @StructType
    public static class SMsgGeneralResp{
        @FieldOrder(order = 0)
        public byte result;
        @FieldOrder(order = 1)
        public byte []reserved=new byte[4];
    }

    /**
     * 8 bytes: channel, streamNo and 3 reserved bytes. It differs from
     * SMsgAVIoctrlSetStreamCtrlReq, which has a quality byte before streamNo.
     */
    @StructType
    public static class SMsgAVIoctrlGetStreamCtrlReq{
        @FieldOrder(order = 0)
        public int channel;
        @FieldOrder(order = 1)
        public byte	streamNo;
        @FieldOrder(order = 2)
        public byte	[]reserved=new byte[3];
    }

    /**
     * Adds nothing, so it has the 12-byte channel, recordType, reserved[4] layout of
     * SMsgAVIoctrlSetRecordReq.
     */
    @StructType
    public static class SMsgAVIoctrlGetRecordResq extends SMsgAVIoctrlSetRecordReq{

    }
}
