package com.pax.gl.extprinter.impl;

import android.graphics.Bitmap;

import java.util.ArrayList;

class BitmapCutter {

	private static int maxHeight = 4800;
	public static int stripHeight = 200;

	/**
	 * Splits a bitmap into horizontal strips of at least stripHeight rows. A strip grows row by row until
	 * the row just below it has no pixel with luma under 128, or until it reaches maxHeight.
	 * Example: a 500-row blank image gives strips of 200, 200 and 100.
	 */
	public static ArrayList<Bitmap> getCutBitmap(Bitmap bitmap){

		int cutheight = BitmapCutter.stripHeight;
		int initheight = bitmap.getHeight();
		int rowWidth = bitmap.getWidth();

		int offset = 0;
		ArrayList<Bitmap> mBitmapList = new ArrayList<>();
		int[] argb = new int[rowWidth];

		while(initheight>0){
			if (initheight>cutheight) {
				//cut
				int flag = 0;
				// extend the piece row by row until a row without dark pixels is found
				while (flag == 0) {
					int nextRow = offset + cutheight;
					if ((nextRow + 1) > bitmap.getHeight()) {
						cutheight = bitmap.getHeight() - offset;
						break;
					}
					bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, nextRow, bitmap.getWidth(), 1);
					int index = 0;
					while (index < rowWidth) {
						int red = (argb[index] & 0x00ff0000) >> 16;
						int green = (argb[index] & 0x0000ff00) >> 8;
						int blue = (argb[index] & 0x000000ff);
						// Luma uses 0.299/0.587/0.114 weights; alpha is ignored.
						if ((int) (0.114 * blue + (0.587 * green + 0.299 * red)) < 128) {
							flag = 0;
							break;
						}
						index++;
						flag = 1;
					}
					if (flag != 0 || nextRow >= bitmap.getHeight() || cutheight >= maxHeight) {
						break;
					}
					cutheight++;
				}

				mBitmapList.add(Bitmap.createBitmap(bitmap, 0, offset, bitmap.getWidth(), cutheight));
			} else {
				mBitmapList.add(Bitmap.createBitmap(bitmap, 0, offset, bitmap.getWidth(), initheight));
			}

			offset = offset + cutheight;
			initheight = initheight - cutheight;
			cutheight = BitmapCutter.stripHeight;
		}//cut while

		// Only a zero-height bitmap leaves the list empty, and then the original bitmap is
		// returned.
		if (mBitmapList.size() == 0) {
			mBitmapList.add(bitmap);
		}

		return mBitmapList;
	}
}
