package app.request;

/**
 * Where and how a receipt is printed. type 0 is the terminal's own printer (reached through the
 * link settings) and type 1 a Bluetooth printer, named by macAddress. typeface is an Android
 * Typeface style (0 normal, 1 bold, 2 italic, 3 bold italic), greyLevel the print density,
 * cutMode the cut after printing (0 or 1, anything else leaves the paper uncut) and width the
 * characters per line (0: as many as the paper holds).
 */
public final class PrintJob
{
	public static final int TERMINAL_PRINTER = 0;
	public static final int BLUETOOTH_PRINTER = 1;

	public final int type;
	public final int typeface;
	public final int greyLevel;
	public final int cutMode;
	public final int width;
	public final String macAddress;

	public PrintJob(int type, int typeface, int greyLevel, int cutMode, int width, String macAddress)
	{
	    this.type = type;
	    this.typeface = typeface;
	    this.greyLevel = greyLevel;
	    this.cutMode = cutMode;
	    this.width = width;
	    this.macAddress = macAddress;
	}

	/**
	 * A known printer type, a MAC address for the Bluetooth printer, a Typeface style and a width
	 * that is not negative.
	 */
	public final boolean validate()
	{
	    if (type != TERMINAL_PRINTER && type != BLUETOOTH_PRINTER)
	    {
	        return false;
	    }
	    if (type == BLUETOOTH_PRINTER && (macAddress == null || macAddress.isEmpty()))
	    {
	        return false;
	    }
	    return typeface >= 0 && typeface <= 3 && width >= 0;
	}
}
