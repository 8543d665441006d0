package com.lansator.commands;

/**
 * Data type used for forwarding commands.
 */
public class FwdCmd extends LansatorDataType {
    protected final static transient  String   TAG      = FwdCmd.class.getSimpleName();
    
    public final int                            fwdCmd;
    public final long                           fwdUniqueId;
    /**
     * The field is final, but the array it refers to is shared with the caller and stays mutable.
     */
    public final byte[]                         data;
    
    /**
     * Constructs an FwdCmd containing the given forwarding command and data buffer.
     * 
     * @param fwdCmd
     *            the forwarding command identifier.
     * @param data
     *            data buffer containing additional data associated with this message.
     */
    public FwdCmd(final int fwdCmd, final long fwdUniqueId, final byte[] data) {
        this.fwdCmd = fwdCmd;
        this.fwdUniqueId = fwdUniqueId;
        // The caller's array is kept without copying. A null data stays null.
        this.data = data;
    }
    
    /**
     * Constructs an FwdCmd containing the given forwarding command.
     * 
     * @param fwdCmd
     *            the forwarding command identifier.
     */
    public FwdCmd(final int fwdCmd, final long fwdUniqueId) {
        this.fwdCmd = fwdCmd;
        this.fwdUniqueId = fwdUniqueId;
        // When no data is given, data is an empty array rather than null.
        this.data = new byte[0];
    }

    /**
     * Returns the forwarding command ID associated with this forwarding command.
     * 
     * @return the forwarding command ID associated with this forwarding command.
     */
    public int getFwdCmdId() {
        return fwdCmd;
    }
}
