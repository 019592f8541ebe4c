// Stand-in for the vendor's GL external-printer SDK (outside code, not served): an ESC/POS printer that
// turns print calls into ESC/POS bytes and hands them to the given link. Tall bitmaps go out in strips
// (BitmapCutter.getCutBitmap), barcodes as the printer's own barcode command (BarcodeCommand).
package com.pax.gl.extprinter.impl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pax.gl.extprinter.entity.BarcodeLine;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;

import java.io.ByteArrayOutputStream;

/**
 * A bitmap wider than the paper, or a cut mode other than 0 or 1, throws PrintException(-2). A
 * feed longer than 255 dots goes out as several ESC J commands, so 600 is sent as 255, 255 and 90.
 * setGray affects only later bitmaps, sent as the density step (level - 100) / 50 clamped to
 * -6..6, so 200 gives 2 and 0 gives -2. Each raster bit is set for a pixel with alpha of at least
 * 128 and luma under 128.
 */
public class GLExtPrinter {
    private GLExtPrinter() {
    }

    /** width: the paper's printable width in dots. */
    public static IExtPrinter createEscPosPrinter(ICommListener comm, int width) {
        return new EscPosPrinter(comm, width);
    }

    private static final class EscPosPrinter implements IExtPrinter {
        private final ICommListener comm;
        private final int width;
        private Integer gray;

        EscPosPrinter(ICommListener comm, int width) {
            this.comm = comm;
            this.width = width;
        }

        @Override
        public void reset() throws CommException {
            comm.onReset();
            comm.onSend(EscPosCommands.INIT);
        }

        @Override
        public void print(BitmapLine line) throws CommException, PrintException {
            Bitmap bitmap = line.getBitmap();
            if (bitmap.getWidth() > width) {
                throw new PrintException(-2);
            }
            comm.onSend(line.getAlign() == EAlign.CENTER ? EscPosCommands.ALIGN_CENTER : line.getAlign() == EAlign.RIGHT ? EscPosCommands.ALIGN_RIGHT : EscPosCommands.ALIGN_LEFT);
            if (gray != null) {
                comm.onSend(EscPosCommands.density(Math.max(-6, Math.min(6, (gray - 100) / 50))));
            }
            for (Bitmap strip : BitmapCutter.getCutBitmap(bitmap)) {
                comm.onSend(raster(strip));
            }
        }

        @Override
        public void print(BarcodeLine line) throws CommException, PrintException {
            comm.onSend(new BarcodeCommand().setBarcodeLine(line).toBytes());
        }

        @Override
        public void feedPaper(int dots) throws CommException {
            for (; dots > 0; dots -= 255) {
                comm.onSend(EscPosCommands.feed(Math.min(dots, 255)));
            }
        }

        @Override
        public void cutPaper(int cutMode) throws CommException, PrintException {
            if (cutMode != 0 && cutMode != 1) {
                throw new PrintException(-2);
            }
            comm.onSend(EscPosCommands.cut(cutMode));
        }

        @Override
        public void setGray(int level) {
            gray = level;
        }

        /** One bit a dot, set for a dark opaque pixel (luma under 128, as BitmapCutter.getCutBitmap reads it). */
        private static byte[] raster(Bitmap strip) {
            int w = strip.getWidth();
            int h = strip.getHeight();
            int bytesPerRow = (w + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(EscPosCommands.rasterImage(bytesPerRow, h));
            int[] row = new int[w];
            for (int y = 0; y < h; y++) {
                strip.getPixels(row, 0, w, 0, y, w, 1);
                byte[] bits = new byte[bytesPerRow];
                for (int x = 0; x < w; x++) {
                    int p = row[x];
                    int luma = (int) (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p));
                    if (Color.alpha(p) >= 128 && luma < 128) {
                        bits[x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                out.writeBytes(bits);
            }
            return out.toByteArray();
        }
    }
}
