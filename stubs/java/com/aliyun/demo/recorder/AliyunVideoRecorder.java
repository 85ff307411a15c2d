// Stand-in for the Aliyun short-video recorder screen (com.aliyun.demo.recorder): with no camera, "record" writes a short solid-colour MP4 (H.264) and returns it.
package com.aliyun.demo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AliyunVideoRecorder extends Activity {
    private static final int W = 96, H = 96;

    /**
     * Only the param's minimum duration reaches this screen, as the clip length in ms (3000 if the
     * extra is absent); the public Aliyun recorder records from the camera and uses the param's
     * other settings as well.
     */
    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        activity.startActivityForResult(new Intent(activity, AliyunVideoRecorder.class)
                .putExtra("duration", param.getMinDuration()), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText("无可用相机：录制将生成一段测试视频");
        root.addView(text);
        Button record = new Button(this);
        record.setText("录制");
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        root.addView(record);
        setContentView(root);
    }

    private void record() {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mp4(getIntent().getIntExtra("duration", 3000)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result_type", 4002).putExtra("output_path", file.getAbsolutePath()));
        finish();
    }

    /** One W x H frame (raw I_PCM macroblocks, baseline H.264) shown for durationMs, in an MP4 file. */
    static byte[] mp4(int durationMs) throws IOException {
        Bits sps = new Bits().u(8, 0x67).u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(W / 16 - 1).ue(H / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        Bits pps = new Bits().u(8, 0x68).ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .ue(0).ue(0).ue(0).u(1, 0).u(1, 0).u(1, 0);
        Bits slice = new Bits().u(8, 0x65).ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0);
        for (int mb = 0; mb < (W / 16) * (H / 16); mb++) {
            slice.ue(25).align();                               // mb_type I_PCM, then the samples
            for (int i = 0; i < 256; i++) slice.u(8, 0x60);     // Y
            for (int i = 0; i < 64; i++) slice.u(8, 0xB0);      // Cb
            for (int i = 0; i < 64; i++) slice.u(8, 0x70);      // Cr
        }
        byte[] spsB = sps.end(), ppsB = pps.end(), sliceB = slice.end();
        byte[] sample = data(sliceB.length, sliceB);
        byte[] ftyp = box("ftyp", data("isom", 512, "isomiso2avc1mp41"));
        byte[] moov = moov(durationMs, spsB, ppsB, sample.length, 0);
        moov = moov(durationMs, spsB, ppsB, sample.length, ftyp.length + moov.length + 8);
        return data(ftyp, moov, box("mdat", sample));
    }

    private static byte[] moov(int d, byte[] sps, byte[] pps, int sampleSize, int offset) throws IOException {
        byte[] matrix = data(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] avc1 = box("avc1", data(0, (short) 0, (short) 1, 0, 0, 0, 0, (short) W, (short) H, 0x480000, 0x480000, 0,
                (short) 1, new byte[32], (short) 0x18, (short) -1),
                box("avcC", data((byte) 1, (byte) 66, (byte) 0, (byte) 30, (byte) 0xFF, (byte) 0xE1,
                        (short) sps.length, sps, (byte) 1, (short) pps.length, pps)));
        byte[] stbl = box("stbl", box("stsd", data(0, 1), avc1), box("stts", data(0, 1, 1, d)),
                box("stsc", data(0, 1, 1, 1, 1)), box("stsz", data(0, 0, 1, sampleSize)), box("stco", data(0, 1, offset)));
        byte[] minf = box("minf", box("vmhd", data(1, (short) 0, (short) 0, (short) 0, (short) 0)),
                box("dinf", box("dref", data(0, 1), box("url ", data(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", data(0, 0, 0, 1000, d, (short) 0x55C4, (short) 0)),
                box("hdlr", data(0, 0, "vide", 0, 0, 0, "video", (byte) 0)), minf);
        byte[] trak = box("trak", box("tkhd", data(3, 0, 0, 1, 0, d, 0, 0, (short) 0, (short) 0, (short) 0, (short) 0,
                matrix, W << 16, H << 16)), mdia);
        return box("moov", box("mvhd", data(0, 0, 0, 1000, d, 0x10000, (short) 0x100, (short) 0, 0, 0, matrix,
                0, 0, 0, 0, 0, 0, 2)), trak);
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        int size = 8;
        for (byte[] p : parts) size += p.length;
        return data(size, type, parts);
    }

    /** Big-endian bytes: Integer 4, Short 2, Byte 1, String ASCII, byte[] / byte[][] as they are. */
    private static byte[] data(Object... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v instanceof Integer) { int i = (Integer) v; out.write(new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i}); }
            else if (v instanceof Short) { short s = (Short) v; out.write(new byte[]{(byte) (s >> 8), (byte) s}); }
            else if (v instanceof Byte) out.write((Byte) v);
            else if (v instanceof String) out.write(((String) v).getBytes("US-ASCII"));
            else if (v instanceof byte[][]) for (byte[] b : (byte[][]) v) out.write(b);
            else out.write((byte[]) v);
        }
        return out.toByteArray();
    }

    /** An H.264 bit writer: u(n) fixed bits, ue Exp-Golomb codes, end() adds the RBSP stop bit. */
    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((value >> i) & 1);
                if (++n == 8) { out.write(cur); cur = 0; n = 0; }
            }
            return this;
        }

        Bits ue(int value) {
            int len = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(len - 1, 0).u(len, value + 1);
        }

        Bits align() {
            while (n != 0) u(1, 0);
            return this;
        }

        byte[] end() {
            u(1, 1).align();
            return out.toByteArray();
        }
    }
}
