package com.tallezo.maplets;

import com.tallezo.client.ClientReady;
import com.tallezo.client.KernelUtil;
import com.tallezo.client.MapleClientSocket;

/**
 * MapleTs uses a MapleClientSocket for its connection to Maple.
 */
public class MapletSocket extends MapleClientSocket {

    /**
     * This is handed to the kernel when the connection is made.
     */
    private String authCode;

    /**
     * Constructor for a MapletSocket
     *
     * @param portNumber the port that the socket is connected to on the kernel
     * @param mapleReady
     * @param authCode the authorization code to enter on the kernel side
     */
    public MapletSocket(int portNumber, ClientReady mapleReady, String authCode) {
        super(portNumber, mapleReady);
        this.authCode = authCode;
    }

    /**
     * Because this socket connects to the Maplets package, we need to
     * provide the security code to connect.  This method overides the
     * MapleClientSocket.
     **/
    public String getAuthenticationCode() {
        return authCode;
    }

    /**
     * Defines the type of connection we want.
     *
     * @return String "1111000110"
     */
    public String getCallbackString() {
        // This fixed value selects the connection type. Its meaning is defined on the kernel side.
        return "1111000110";
    }

    /**
     * Will we use the evaluate(String command, Dag replyDag) method?
     *
     * @return false.  This is a non DAG socket and we want to make sure
     * evaluate(String) gets called.
     */
    public boolean useEvaluateDAG() {
        return false;
    }

    /**
     * Evaluate a Maple expression
     * @param command an expression for the kernel to evaluate
     * @return always null.
     */
    public String evaluate(String command) {
        try {
            // Message layout: a type byte of 8, then length+1, then the text. The extra one
            // presumably covers a terminator written by writeText.
            KernelUtil.writeByte(clientSocketOutputStream, 8);
            KernelUtil.writeInt(clientSocketOutputStream, command.length() + 1);
            KernelUtil.writeText(clientSocketOutputStream, command);
        } catch (Exception e) {
            System.out.println("Maple Client Socket: " + e.toString());
            e.printStackTrace(System.err);
        }
        return null;
    }
}
