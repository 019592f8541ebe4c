// Stand-in for the Casio VR7000 register's serial port (a device): the same socket to the
// terminal stand-in as the VR100 port stand-in (CallbackHandler).
package serialport;

public class CasioVr7000Port extends CallbackHandler {
}
