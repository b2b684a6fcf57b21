/*
 * Describes one Bluetooth pinpad: descriptive fields such as name, MAC address, print support,
 * manufacturer, connect time and a major device code, plus the socket, streams and readers used to
 * talk to it. GlobalInformations keeps these objects in its static list, finds and removes entries
 * by MAC address through equals(PinpadObject), and closes getBluetoothSocket() when an entry
 * leaves the list. The socket must therefore be set before removal, or the close call fails and
 * the exception is only printed.
 */
package stone.utils;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * @description This class was create to use it while the are a bluetooth connection.<br>
 * <p><br>
 * **/
public class PinpadObject extends BluetoothClass.Device{


    private Integer id;
    private String name;
    /**
     * Identity key: equals compares only this value, so two objects with the same MAC but
     * different names or sockets count as the same pinpad.
     */
    private String mac_address;
    private boolean print_support;
    private String timeToConnect;
    private String manufacter;
    private int majorDevice;
    /**
     * Transient: Java serialization skips the connection fields below, and toString leaves them
     * out, so a copy rebuilt from serialized form holds no open socket or streams.
     */
    private transient InputStreamReader inputStreamReader;
    private transient BufferedReader bufferedReader;
    private transient OutputStream outPutStream;
    private transient InputStream inputStream;
    private transient BluetoothSocket bluetoothSocket;



    /**
     * Leaves mac_address null, so equals throws NullPointerException until setMac_address is
     * called.
     */
    public PinpadObject() {}

    public PinpadObject(String name, String mac_address, boolean print_support) {
        this.name = name;
        this.mac_address = mac_address;
        this.print_support = print_support;
    }




    public String getManufacter() {
        return manufacter;
    }

    public void setManufacter(String manufacter) {
        this.manufacter = manufacter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public boolean isPrintSupport() {
        return print_support;
    }

    public void setPrintSupport(boolean print_support) {
        this.print_support = print_support;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTimeToConnect() {
        return timeToConnect;
    }

    public void setTimeToConnect(String timeToConnect) {
        this.timeToConnect = timeToConnect;
    }

    public int getMajorDevice() {
        return majorDevice;
    }

    public void setMajorDevice(int majorDevice) {
        this.majorDevice = majorDevice;
    }

    public InputStreamReader getInputStreamReader() {
        return inputStreamReader;
    }

    public void setInputStreamReader(InputStreamReader inputStreamReader) {
        this.inputStreamReader = inputStreamReader;
    }

    public BufferedReader getBufferedReader() {
        return bufferedReader;
    }

    public void setBufferedReader(BufferedReader bufferedReader) {
        this.bufferedReader = bufferedReader;
    }

    public OutputStream getOutPutStream() {
        return outPutStream;
    }

    public void setOutPutStream(OutputStream outPutStream) {
        this.outPutStream = outPutStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

    /**
     * Overloads rather than overrides Object.equals, so it is picked only where the argument's
     * static type is PinpadObject, as in the list loops of GlobalInformations; code that calls
     * equals(Object) falls back to identity. A null argument or a null own MAC throws
     * NullPointerException.
     */
    public boolean equals(PinpadObject pinpadToCheck) {
        return getMacAddress().equals(pinpadToCheck.getMacAddress());
    }


    @Override
    public String toString() {
        return "PinpadObject{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", mac_address='" + mac_address + '\'' +
                ", print_support=" + print_support +
                ", timeToConnect='" + timeToConnect + '\'' +
                ", manufacter='" + manufacter + '\'' +
                ", majorDevice=" + majorDevice +
                '}';
    }
}
