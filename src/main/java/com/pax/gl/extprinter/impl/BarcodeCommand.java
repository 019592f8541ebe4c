package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.entity.BarcodeLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.PrintException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * This class is used for barcode generation.
 */
class BarcodeCommand extends PrintElement {

	private static final String TAG = BarcodeCommand.class.getSimpleName();

	private static final byte[] CODE_SET_A = { 0x7B, 0x41 };
	private static final byte[] CODE_SET_B = { 0x7B, 0x42 };
	private static final byte[] CODE_SET_C = { 0x7B, 0x43 };
	private static final byte[] HRI_BELOW = { 0x1D, 0x48, 0x02 };
	private BarcodeLine barcodeLine;

	public BarcodeCommand() {
	}

	/**
	 * check if the char in the string is Ascii
	 * 
	 * @param chardata
	 *            input string which will be checked if is ascii or not.
	 * @return true if the char in the string is Ascii ,otherwise false.
	 */
	private boolean isAscii(String chardata) {
		byte[] test = new byte[0];
		try {
			test = chardata.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Java bytes are signed, so every UTF-8 byte of a non-ASCII character is negative. An
		// empty string yields true.
		for (int i = 0; i < test.length; i++) {
			if (test[i] < 0 || test[i] > 127) {
				return false;
			}
		}
		return true;
	}

	/**
	 * check digit generation
	 * 
	 * @param data
	 *            origin bar code data
	 * @return check digit
	 */
	public static int getCheckValue(String data) {
		// Digits at even indices (0-based) are weighted 3 and those at odd indices 1, then the sum
		// is topped up to a multiple of ten. Example: "123" gives 2 + (1+3)*3 = 14, so the check
		// digit is 10-4 = 6. Input is expected to be digits only.
		int oddTotal = 0;
		int evenTotal = 0;
		int sumTotal = 0;

		char[] dataArr = data.toCharArray();

		for (int i = 1; i < dataArr.length; i += 2) {
			oddTotal += dataArr[i] - '0';
		}

		for (int i = 0; i < dataArr.length; i += 2) {
			evenTotal += dataArr[i] - '0';
		}

		sumTotal = oddTotal + evenTotal * 3;
		int checkCode = sumTotal % 10;
		if (checkCode == 0) {
			return 0;
		} else {
			return 10 - checkCode;
		}
	}

	/**
	 * generate barcode bytes
	 * 
	 * @return barcode bytes
	 * @throws PrintException
	 *             length of barcode data is not correct;barcode data is not
	 *             corresponding with the kind of barcode.
	 */
	@Override
	public byte[] toBytes() throws PrintException {

		// A missing line or an empty barcode yields an empty array, not an exception.
		if (barcodeLine == null) {
			return new byte[0];
		}
		if (barcodeLine.getBarcode() == null || "".equals(barcodeLine.getBarcode())) {
			return new byte[0];
		}
		ByteArrayOutputStream baos = null;
		baos = new ByteArrayOutputStream();
		try {
			baos.reset();
			baos.write(EscPosCommands.INIT);
			if (barcodeLine.getAlign() != null) {
				baos.write(alignCommand(barcodeLine.getAlign()));
			}
			if (barcodeLine.getWidth() != null) {
				// An out-of-range width is replaced by 2 and stored back, so the caller's
				// BarcodeLine changes.
				if (!(barcodeLine.getWidth() >= 2 && barcodeLine.getWidth() <= 6)) {
					GLExtPrinterDebug.b(TAG, "barcode is " + barcodeLine.getBarcode() + ". " + "width:" + barcodeLine.getWidth() + " should be >=2 && <=6");
					barcodeLine.setWidth(2);
				}
				baos.write(EscPosCommands.setBarcodeWidth(barcodeLine.getWidth()));
			}
			if (barcodeLine.getHeight() != null) {
				// An out-of-range height is replaced by 0xa2 (162) and likewise stored back into
				// the line.
				if (!(barcodeLine.getHeight() >= 1 && barcodeLine.getHeight() <= 255)) {
					GLExtPrinterDebug.b(TAG, "barcode is " + barcodeLine.getBarcode() + ". " + "height:" + barcodeLine.getHeight() + " should be >=1 && <=255");
					barcodeLine.setHeight(0xa2);
				}
				baos.write(EscPosCommands.setBarcodeHeight(barcodeLine.getHeight()));
			}
			// HRI text position
			baos.write(HRI_BELOW);
			baos.write(EscPosCommands.PRINT_BARCODE);
			// bar code type
			switch (barcodeLine.getBarCodeType()) {
			case UPC_A:
				// check bar code lengh and string value
				// 11<= n <=12, 48 ≤ d ≤ 57
				if (InputCheck.checkInput(barcodeLine.getBarcode(), "^[0-9]{11,12}$")) {
					baos.write(0x41);
					// A 12-digit value loses its last digit here and in the line, so 11 digits are
					// sent after a length byte of 11.
					if (12 == barcodeLine.getBarcode().length()) {
						String data = barcodeLine.getBarcode().substring(0, barcodeLine.getBarcode().length() - 1);
						barcodeLine.setBarcode(data);
					}
					baos.write(barcodeLine.getBarcode().length());
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				} else {
					GLExtPrinterDebug.b(TAG, "type:UPC_A, barcode is " + barcodeLine.getBarcode() + ". length: "
							+ barcodeLine.getBarcode().length() + " " + "(11<= n <=12, 48 ≤ d ≤ 57)");
					// The exception discards the bytes already written to the buffer.
					throw new PrintException(-2);
				}
				break;
			case UPC_E:
				// check bar code length and string value
				// 11<= n <=12, 48 ≤ d ≤ 57
				if (InputCheck.checkInput(barcodeLine.getBarcode(), "^[0-9]{11,12}$")) {
					// The digits go out as given, all 11 or 12 of them, ended by a 0x00 byte
					// instead of led by a length byte.
					baos.write(0x01);
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
					baos.write(0x00);
				} else {
					GLExtPrinterDebug.b(TAG, "type:UPC_E, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(11<= n <=12, 48 ≤ d ≤ 57)");
					throw new PrintException(-2);
				}
				break;
			case JAN13:
				// check bar code lengh and string value
				// 12 <= n <=13, 48<= d <=57
				if (InputCheck.checkInput(barcodeLine.getBarcode(), "^[0-9]{12,13}$")) {
					baos.write(0x43);
					// A 13-digit value is cut to 12 here and in the line.
					if (13 == barcodeLine.getBarcode().length()) {
						String data = barcodeLine.getBarcode().substring(0, barcodeLine.getBarcode().length() - 1);
						barcodeLine.setBarcode(data);
					}
					baos.write(barcodeLine.getBarcode().length());
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				} else {
					GLExtPrinterDebug.b(TAG, "type:JAN13, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(12 <= n <=13, 48<= d <=57)");
					throw new PrintException(-2);
				}
				break;
			case JAN8:
				// check bar code lengh and string value
				// 7<= n <= 8, 48 <= d <= 57
				if (InputCheck.checkInput(barcodeLine.getBarcode(), "^[0-9]{7,8}$")) {
					baos.write(0x44);
					// An 8-digit value is cut to 7 here and in the line.
					if (8 == barcodeLine.getBarcode().length()) {
						String data = barcodeLine.getBarcode().substring(0, barcodeLine.getBarcode().length() - 1);
						barcodeLine.setBarcode(data);
					}
					baos.write(barcodeLine.getBarcode().length());
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				} else {
					GLExtPrinterDebug.b(TAG, "type:JAN8, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(7<= n <= 8, 48 <= d <= 57)");
					throw new PrintException(-2);
				}
				break;
			case CODE39:
				// check bar code lengh and string value
				// 45 <= d <= 57, 65 <= d <= 90, d = 32,36, 37,43
				if (InputCheck.checkInput(barcodeLine.getBarcode(), "^[0-9A-Z\\s\\$%\\+]{1,255}$")) {
					baos.write(0x45);
					// write(int) emits only the low byte; the 1..255 bound keeps the length within
					// it.
					baos.write(barcodeLine.getBarcode().length());
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				} else {
					GLExtPrinterDebug.b(TAG, "type:CODE39, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(45 <= d <= 57, 65 <= d <= 90, d = 32,36, 37,43");
					throw new PrintException(-2);
				}
				break;
			case ITF:
				// check bar code lengh and string value
				// 1<= n <=255, 48<= d <=57, n % 2 == 0
				if (InputCheck.checkInput(barcodeLine.getBarcode(), "^[0-9]{1,255}$") && (barcodeLine.getBarcode().length() % 2 == 0)) {
					baos.write(0x46);
					baos.write(barcodeLine.getBarcode().length());
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				} else {
					GLExtPrinterDebug.b(TAG, "type:ITF, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(1<= n <=255, 48<= d <=57, n % 2 == 0)");
					throw new PrintException(-2);
				}
				break;
			case CODABAR:
				// check bar code lengh and string value
				// 48 <= d <= 57 65 <= d <= 68, 36, 43,45,46,47, 58
				if (InputCheck.checkInput(barcodeLine.getBarcode(), "^[0-9A-D\\$\\+\\-\\.\\:/]{1,255}$")) {
					// Like UPC_E, this type sends no length byte and ends the data with 0x00.
					baos.write(0x06);
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
					baos.write(0x00);
				} else {
					GLExtPrinterDebug.b(TAG, "type:CODABAR, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(48 <= d <= 57 65 <= d <= 68, 36, 43,45,46,47, 58)");
					throw new PrintException(-2);
				}
				break;
			case CODE93:
				// check bar code lengh and string value
				// 1<= n <=255, 0<= d <= 127
				if (barcodeLine.getBarcode().length() <= 255 && barcodeLine.getBarcode().length() >= 1 && isAscii(barcodeLine.getBarcode())) {
					baos.write(0x48);
					baos.write(barcodeLine.getBarcode().length());
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				} else {
					GLExtPrinterDebug.b(TAG, "type:CODE93, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(1<= n <=255, 0<= d <= 127)");
					throw new PrintException(-2);
				}
				break;
			case CODE128:
				// check bar code lengh and string value
				// 2<= n <=255, 0<= d <= 127; n counts the code set B selector "{B" sent first
				if (barcodeLine.getBarcode().length() <= 255 - CODE_SET_B.length && barcodeLine.getBarcode().length() >= 2 && isAscii(barcodeLine.getBarcode())) {
					baos.write(0x49);
					baos.write(barcodeLine.getBarcode().length() + CODE_SET_B.length);
					baos.write(CODE_SET_B);
					baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				} else {
					GLExtPrinterDebug.b(TAG, "type:CODE128, barcode is " + barcodeLine.getBarcode() + ". length:"
							+ barcodeLine.getBarcode().length() + " " + "(2<= n <=255, 0<= d <= 127)");
					throw new PrintException(-2);
				}
				break;
			default:
				// Any other type gets the same type byte as UPC_A, with no check of the data.
				baos.write(0x41);
				baos.write(barcodeLine.getBarcode().length());
				baos.write(barcodeLine.getBarcode().getBytes(Charset.forName("ASCII")));
				break;
			}

		} catch (IOException e) {
			// ByteArrayOutputStream does not raise IOException; the catch only satisfies the
			// OutputStream.write(byte[]) signature.
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	public BarcodeLine getBarcodeLine() {
		return barcodeLine;
	}

	/**
	 * Returns this for chaining. The line is held by reference, so the corrections in toBytes() show up
	 * in the caller's object.
	 */
	public BarcodeCommand setBarcodeLine(BarcodeLine barcodeLine) {
		this.barcodeLine = barcodeLine;
		return this;
	}

	/**
	 * A null alignment is skipped by the caller. CENTER and any unlisted value map to the same
	 * bytes.
	 */
	private byte[] alignCommand(EAlign align) {
		switch (align) {
		case LEFT:
			return EscPosCommands.ALIGN_LEFT;
		case CENTER:
			return EscPosCommands.ALIGN_CENTER;
		case RIGHT:
			return EscPosCommands.ALIGN_RIGHT;
		default:
			return EscPosCommands.ALIGN_CENTER;
		}
	}
}
