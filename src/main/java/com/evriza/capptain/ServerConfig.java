package com.evriza.capptain;

import javax.net.SocketFactory;

/**
 * Connection settings of one server: host, port, path, flags and credentials.
 */
public final class ServerConfig implements Cloneable {

    /**
     * The host name of one server.
     */
    private String host;

    private String path;

    public final String getPath() {
        return this.path;
    }

    /**
     * The port number of one server.
     */
    private int port;

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    /**
     * The network requirement of the server connection.
     *
     * @see Requirement
     */
    private Requirement requirement = Requirement.enabled;

    public final Requirement getRequirement() {
        return requirement;
    }

    /**
     * Set once {@link #finish()} has been called.
     */
    private boolean finished = false;

    public final boolean isFinished() {
        return finished;
    }

    public final void finish() {
        finished = true;
    }

    /**
     * Secure flag, cleared by {@link #clearSecure()}.
     */
    private boolean secure = ConnectionDefaults.secureByDefault;

    public final boolean isSecure() {
        return secure;
    }

    public final void clearSecure() {
        secure = false;
    }

    /**
     * Connection policy of this server.
     *
     * @see ConnectionPolicy
     */
    private ConnectionPolicy policy = new DefaultConnectionPolicy();

    public final ConnectionPolicy getPolicy() {
        return policy;
    }

    /**
     * Whether this server config is enabled.
     */
    private boolean enabled = true;

    /**
     * The {@link SocketFactory} used to create new connections.
     */
    private SocketFactory socketFactory;

    /**
     * After this, getSocketFactory returns null.
     */
    public final void clearSocketFactory() {
        socketFactory = null;
    }

    public final SocketFactory getSocketFactory() {
        return socketFactory;
    }

    /**
     * The token.
     */
    private String token;

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * The username.
     */
    private String username;

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    /**
     * The password.
     */
    private String password;

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns whether the server config is enabled.
     *
     * @return Whether the server config is enabled (default true).
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * {@code Requirement} indicates the network requirement of a connection.
     */
    public enum Requirement {

        required,

        enabled,

        disabled
    }

    /**
     * Creates an instance of {@link ServerConfig} with the default socket factory.
     *
     * @param host Host name of the server
     * @param port Port number of the server
     * @param path Path on the server
     */
    public ServerConfig(String host, int port, String path) {
        // No argument is checked; null host or path are stored as given.
        this.host = host;
        this.port = port;
        this.path = path;
        // Uses the platform default factory until clearSocketFactory sets it to null.
        this.socketFactory = SocketFactory.getDefault();
    }

}
