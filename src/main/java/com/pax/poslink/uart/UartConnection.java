package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.connection.INormalConnection;

import serialport.CallbackHandler;
import serialport.CasioVr7000Port;

/**
 * @class UartConnection
 * @brief This class is responsible for establishing communication with the POS terminal via UART.
 */
public class UartConnection implements INormalConnection {

	public ASerialPort m_uart = null;

	public final String portName;
	public final String portSettings;

	/**
	 * @fn UartConnection(String portName, String portSettings)
	 * @brief The constructor for UartConnection.
	 * @param [in] portName - the port name.
	 * @param [in] portSettings - the port settings.
	 *
	*/
	public UartConnection(String portName, String portSettings)
	{
		this.portName = portName;
		this.portSettings = portSettings;
	}

	/**
	 * @fn void close()
	 * @brief Closes the connection with the POS terminal.
	*/
	@Override
	public void close() {
		if (m_uart != null)
			m_uart.close();
	}

	/**
	 * @fn int open()
	 * @brief Establishes a connection with the pos terminal.
	 * @return 0->Success; otherwise, error occurs.
	 * @details Open COM port.
	*/
	@Override
	public int open() {
		// After the first successful selection the same port object is reused, so later opens skip
		// the external-class checks below.
		if (m_uart != null) {
			return m_uart.open(portName, portSettings);
		} else {
			// Exactly one of the VR100 and VR7000 external classes must be registered. Both give
			// -9 and neither gives -10, and in either case m_uart stays null.
			if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null &&
				ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) == null)
				m_uart = new CallbackHandler();
			else if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) == null &&
				       ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null)
				m_uart = new CasioVr7000Port();
			else if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null &&
				       ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null)
				return -9;
			else
				return -10;
			return m_uart.open(portName, portSettings);
		}
	}

	/**
	 * @fn boolean portTxPoolCheck()
	 * @brief check if the read and write port is ready.
	 * @return <br>true: ready </br>
	 *         <br>false: not ready</br>
	*/
	@Override
	public boolean portTxPoolCheck() {
		// This always reports ready. No check is made on the port.
		return true;
	}

	/// @cond
	@Override
	public void reset() {
		// m_uart is only set by open(), so open() must have chosen a port before reset is called.
		m_uart.reset();
	}
	/// @endcond

	/**
	 * @fn int syncRead(byte[] buf, int len, int timeout)
	 * @brief read bytes from the POS terminal.
	 * @param [out] buf - buffer to store data.
	 * @param [in] len - length of the desired data
	 * @param [in] timeout - timeout in ms
	 * @return >=0->success (The actual bytes read from the POS terminal), <0->fail
	*/
	@Override
	public int syncRead(byte[] buf, int len, int timeout) {
		int totalReadLen = 0;
		long currMilli = System.currentTimeMillis();

		// Each readData call lands in this scratch buffer and is then appended to buf at the
		// running offset.
		byte[] readFromPortBuf = new byte[1024];
		int readFromPortLen;
		// The loop polls until len bytes have arrived or timeout ms have passed. Zero-byte reads
		// just loop again, and a timeout of 0 or less returns 0 without reading.
		while ((System.currentTimeMillis() - currMilli) < timeout) {
			if (totalReadLen >= len)
				break;

			readFromPortLen = m_uart.readData(readFromPortBuf, len - totalReadLen);
			if (readFromPortLen > 0) {
				System.arraycopy(readFromPortBuf, 0, buf, totalReadLen, readFromPortLen);
				totalReadLen += readFromPortLen;
			} else if (readFromPortLen < 0) {
				return -1;              // -1 for port error
			}
		}
		// On timeout this can be fewer than len bytes.
		return totalReadLen;
	}

	/**
	 * @fn int syncWrite(String data, int len)
	 * @brief write a string to the POS terminal.
	 * @param [in] data - the string to be sent.
	 * @param [in] len - total bytes to send
	 * @return >=0->success, <0->fail
	*/
	@Override
	public int syncWrite(String data, int len) {
		return m_uart.writeData(data);
	}

}
