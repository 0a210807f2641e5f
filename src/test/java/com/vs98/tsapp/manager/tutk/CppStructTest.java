/*
 * Checks the byte layout of CppStruct: toBuffer writes fields little-endian with no padding,
 * fromBuffer and readObj rebuild objects from that layout, and readObj takes one struct at a time
 * from a DataReader. Short input yields null rather than an exception, and a read consumes exactly
 * one struct's bytes.
 */
package com.vs98.tsapp.manager.tutk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vs98.io.DataReader;
import com.vs98.io.ReaderFactory;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

// 结构体序列化的错误情形: 大小, 顺序, 继承, 连续读取, 数据不足
public class CppStructTest {

    @Test
    public void packedSizesAndFieldOrder() {
        // Each length is that of the packed layout, with no padding added between or after fields.
        assertEquals(22, CppStruct.toBuffer(new CppStruct.SMsgAVIoctrlMDAlarmReq()).length);
        assertEquals(152, CppStruct.toBuffer(new CppStruct.StransferFileInfo()).length);
        assertEquals(28, CppStruct.toBuffer(new CppStruct.SMsgAVIoctrlEvent()).length);
        assertEquals(16, CppStruct.toBuffer(new CppStruct.FrameInfo()).length);
        assertEquals(24, CppStruct.toBuffer(new CppStruct.SMsgAVIoctrlPlayRecord()).length);
        // 子类: 父类的字段, password 为 64 字节
        byte[] wifi = new byte[32 + 64 + 4];
        // The buffer is 100 bytes: 32 bytes of the parent's field, the 64-byte password from byte
        // 32, and mode from byte 96; the zero bytes after "p64" are not part of the password
        // returned.
        System.arraycopy("p64".getBytes(), 0, wifi, 32, 3);
        wifi[96] = 2;
        CppStruct.SMsgAVIoctrlGetWifiResp2 resp2 = CppStruct.fromBuffer(wifi, CppStruct.SMsgAVIoctrlGetWifiResp2.class);
        assertEquals("p64", resp2.getPassword());
        assertEquals(2, resp2.mode);
        CppStruct.SMsgAVIoctrlFileInfo file = new CppStruct.SMsgAVIoctrlFileInfo();
        file.setFileName("alarm.wav");
        // The name field has a fixed size, so a nine-character name still gives 136 bytes.
        assertEquals(136, CppStruct.toBuffer(file).length);
        CppStruct.SMsgAVIoctrlGetAudioOutFormatResp fmt = new CppStruct.SMsgAVIoctrlGetAudioOutFormatResp();
        fmt.channel = 1;
        fmt.format = 0x01020304;
        // channel fills bytes 0 to 3, bytes 4 to 7 stay 0, and format 0x01020304 lands at bytes 8
        // to 11, lowest byte first, as 4, 3, 2, 1.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 4, 3, 2, 1}, CppStruct.toBuffer(fmt));

        // order 20 (is_owner) comes before order 21 (isupportLight), whatever the declaration
        CppStruct.SMsgAVIoctrlGetCapacityResp cap = new CppStruct.SMsgAVIoctrlGetCapacityResp();
        cap.is_owner = 1;
        cap.isupportLight = 2;
        byte[] buf = CppStruct.toBuffer(cap);
        // Both fields are single bytes, side by side at offsets 120 and 121.
        assertEquals(156, buf.length);
        assertEquals(1, buf[120]);
        assertEquals(2, buf[121]);

        CppStruct.SMsgAVIoctrlEvent event = new CppStruct.SMsgAVIoctrlEvent();
        event.stTime.year = 2024;
        event.time = 0x0102030405060708L;
        CppStruct.SMsgAVIoctrlEvent back = CppStruct.fromBuffer(CppStruct.toBuffer(event), CppStruct.SMsgAVIoctrlEvent.class);
        assertEquals(2024, back.stTime.year);
        assertEquals(0x0102030405060708L, back.time);
        // a nested struct that is null cannot be written
        assertEquals(0, CppStruct.toBuffer(new CppStruct.SfileNameEvent()).length);
    }

    @Test
    public void readerTakesEachStructInTurnAndStopsWhenDataEnds() throws Exception {
        CppStruct.SMsgAVIoctrlListEventResp head = new CppStruct.SMsgAVIoctrlListEventResp();
        head.count = 3;
        CppStruct.SAvEvent ev = new CppStruct.SAvEvent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CppStruct.toBuffer(head));
        for (int i = 1; i <= 2; i++) {
            // The same SAvEvent is reused; each toBuffer call captures the day set at that moment,
            // so the stream holds days 1 and 2.
            ev.stBeginTime.day = (byte) i;
            out.write(CppStruct.toBuffer(ev));
        }
        out.write(new byte[] {7, 7, 7}); // 不足一个事件
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        DataReader reader = ReaderFactory.createReader(in, ByteOrder.LITTLE_ENDIAN);

        // count says 3 but only two events follow, and readObj does not check it: the third read
        // meets just the three 7s and gives null.
        assertEquals(3, CppStruct.readObj(reader, CppStruct.SMsgAVIoctrlListEventResp.class).count);
        assertEquals(1, CppStruct.readObj(reader, CppStruct.SAvEvent.class).stBeginTime.day);
        assertEquals(2, CppStruct.readObj(reader, CppStruct.SAvEvent.class).stBeginTime.day);
        assertNull(CppStruct.readObj(reader, CppStruct.SAvEvent.class));

        // no read-ahead: the bytes after a struct stay in the stream (2177 + 256 B)
        in = new ByteArrayInputStream(new byte[156 + 256]);
        assertNotNull(CppStruct.readObj(ReaderFactory.createReader(in, ByteOrder.LITTLE_ENDIAN),
                CppStruct.SMsgAVIoctrlGetCapacityResp.class));
        // Exactly the 256 bytes after the 156-byte struct are still unread.
        assertEquals(256, in.read(new byte[256]));

        // FrameInfo needs 16 bytes: 15 gives null, while 24 is accepted.
        assertNull(CppStruct.fromBuffer(new byte[15], CppStruct.FrameInfo.class));
        assertNotNull(CppStruct.fromBuffer(new byte[24], CppStruct.FrameInfo.class));
    }
}
