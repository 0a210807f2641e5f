package standin;

import com.vs98.tsapp.manager.tutk.CppStruct;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for one IP camera's state, as the camera stand-in (CameraStandIn) keeps it: loaded from
 * its data file (stubs/cameras.json, a JSON array of these objects; fields left out keep the
 * defaults below), changed by every set the app sends, readable by a test.
 */
public class Camera {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public String uid;
    public String name = "";
    public String user = "admin";
    public String password = "";
    public boolean running = true;
    public boolean apMode; // 等待 AP 配网

    // 能力集
    public int devType = 1;
    public int ptz;
    public int audioIn;
    public int audioOut;
    public int light;
    public int storage = 1;
    public int panoramaMode;
    public int aiAlarm;
    public int odmID;
    public int language;
    public int manufacture;
    public String version = "20200101000000";
    public String model = "IPC";
    public String hid = "";
    public byte[] calibration = new byte[256]; // 全景校正数据 (devType 2)

    // 设置
    public int timeZone; // 分钟
    public long clockOffsetMs;
    public int videoMode;
    public int envMode;
    public int twoLightMode;
    public int lightLevel;
    public int enableIn = 1;
    public int enableOut = 1;
    public int sdStatus = 1;
    public int sdSize = 30720; // MB
    public int sdFree = 20480;
    public int recordType = 1;
    public int startHour;
    public int startMins;
    public int closeHour = 23;
    public int closeMins = 59;
    public String wifiSsid = "";
    public String wifiPassword = "";
    public List<WifiAp> wifiAps = new ArrayList<>();
    public int alarmWidth = 1920;
    public int alarmHeight = 1080;
    public int[] alarmPoints = new int[128];
    public CppStruct.SMsgAVIoctrlGetAiResp ai = new CppStruct.SMsgAVIoctrlGetAiResp();
    public CppStruct.SMsgAVIoctrlMDAlarmReq mdAlarm = new CppStruct.SMsgAVIoctrlMDAlarmReq();
    public List<Recording> recordings = new ArrayList<>();

    // 运行时
    public int stream = -1; // 正在推送的码流号, -1 未推流
    public int ptzControl = -1;
    public int ptzPreset = -1;
    public List<Integer> presets = new ArrayList<>();
    public int powerCtrl = -1;
    public int upgrades;
    public long formatStarted;
    public transient ByteArrayOutputStream talkAudio = new ByteArrayOutputStream();
    public transient Map<String, byte[]> uploads = new HashMap<>();

    public static class WifiAp {
        public String ssid;
        public int mode = 1;
        public int enctype = 4;
        public int signal = 80;
        public int status;
    }

    public static class Recording {
        public String begin; // yyyy-MM-dd HH:mm:ss
        public String end;
        public int event;

        long beginSec() {
            return seconds(begin);
        }

        long endSec() {
            return seconds(end);
        }
    }

    static long seconds(String time) {
        return LocalDateTime.parse(time, TIME).toEpochSecond(ZoneOffset.UTC);
    }

    static long seconds(CppStruct.STimeDay t) {
        return LocalDateTime.of(t.year, t.month, t.day, t.hour, t.minute, t.second)
                .toEpochSecond(ZoneOffset.UTC);
    }

    static CppStruct.STimeDay timeDay(long sec) {
        LocalDateTime t = LocalDateTime.ofEpochSecond(sec, 0, ZoneOffset.UTC);
        CppStruct.STimeDay d = new CppStruct.STimeDay();
        d.year = (short) t.getYear();
        d.month = (byte) t.getMonthValue();
        d.day = (byte) t.getDayOfMonth();
        d.wday = (byte) (t.getDayOfWeek().getValue() % 7);
        d.hour = (byte) t.getHour();
        d.minute = (byte) t.getMinute();
        d.second = (byte) t.getSecond();
        return d;
    }

    synchronized void receiveTalk(byte[] data) {
        talkAudio.write(data, 0, data.length);
    }

    /** Talk audio received so far (G.711 A-law as the app sent it). */
    public synchronized byte[] talkAudio() {
        return talkAudio.toByteArray();
    }

    /** Recordings that overlap [from, to] (epoch seconds). */
    synchronized List<Recording> recordings(long from, long to) {
        List<Recording> list = new ArrayList<>();
        for (Recording r : recordings) {
            if (r.endSec() >= from && r.beginSec() <= to) {
                list.add(r);
            }
        }
        return list;
    }

    /** The recording that holds the given time, or the next one that day. */
    synchronized Recording recordingAt(long sec) {
        Recording best = null;
        for (Recording r : recordings) {
            if (r.endSec() > sec && r.beginSec() < sec - sec % 86400 + 86400
                    && (best == null || r.beginSec() < best.beginSec())) {
                best = r;
            }
        }
        return best;
    }

    CppStruct.SMsgAVIoctrlGetCapacityResp capacity() {
        CppStruct.SMsgAVIoctrlGetCapacityResp c = new CppStruct.SMsgAVIoctrlGetCapacityResp();
        c.devType = (byte) devType;
        c.language = (byte) language;
        c.odmID = odmID;
        CppStruct.string2Bytes(c.hid, hid);
        c.suportPTZ = (byte) ptz;
        c.suportAudioIn = (byte) audioIn;
        c.suportAudioOut = (byte) audioOut;
        c.suportStorage = (byte) storage;
        c.panoramaMode = panoramaMode;
        CppStruct.string2Bytes(c.version, version);
        CppStruct.string2Bytes(c.model, model);
        c.suportChannelNum = 1;
        c.manufacture = manufacture;
        c.isupportLight = (byte) light;
        c.supportAIAlarm = (byte) aiAlarm;
        return c;
    }

    /** SD card state; a format takes two seconds and empties the card. */
    synchronized CppStruct.SMsgAVIoctrlGetSDCardResp sdCard() {
        CppStruct.SMsgAVIoctrlGetSDCardResp r = new CppStruct.SMsgAVIoctrlGetSDCardResp();
        long formatting = System.currentTimeMillis() - formatStarted;
        if (formatStarted > 0 && formatting < 2000) {
            r.status = 5;
            r.format_process = (int) (formatting / 20);
        } else {
            if (formatStarted > 0) {
                formatStarted = 0;
                sdStatus = 1;
            }
            r.status = sdStatus;
            r.format_process = 100;
        }
        r.size = sdSize;
        r.free = sdFree;
        return r;
    }

    synchronized void format() {
        if (sdStatus != 0) {
            recordings.clear();
            sdFree = sdSize;
            formatStarted = System.currentTimeMillis();
        }
    }

    synchronized void ptz(int control, int point) {
        ptzControl = control;
        if (control == CppStruct.ENUM_PTZCMD.AVIOCTRL_PTZ_SET_POINT && !presets.contains(point)) {
            presets.add(point);
        } else if (control == CppStruct.ENUM_PTZCMD.AVIOCTRL_PTZ_GOTO_POINT
                && presets.contains(point)) {
            ptzPreset = point;
        }
    }
}
