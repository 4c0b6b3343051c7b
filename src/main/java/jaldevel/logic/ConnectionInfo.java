package jaldevel.logic;

/**
 * Connection settings for sending orders, stored in data/Connection.xml and edited in the
 * connection settings. A null host means the lab's default order server, which the system
 * properties jaldevel.orderServer.host and jaldevel.orderServer.port name; its account comes from
 * jaldevel.orderServer.login and jaldevel.orderServer.password. XStream runs no field
 * initialisers, so every default is applied in the getters.
 */
public class ConnectionInfo implements Cloneable {
    private static final String DEFAULT_HOST = "orders.example";
    private static final int DEFAULT_PORT = 21;
    private static final String DEFAULT_LOGIN = "order-user";
    private static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";

    private String ftpHost;
    private Integer ftpPort;
    private String ftpLogin;
    private String ftpPassword;
    /**
     * null: passive with an active retry; true: passive; false: active.
     */
    private Boolean ftpPassive;
    /**
     * null counts as true.
     */
    private Boolean autoProxy;
    private boolean useProxy;
    private String proxyHost;
    private Integer proxyPort;

    @Override
    public ConnectionInfo clone() {
        try {
            return (ConnectionInfo) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static String getDefaultHost() {
        return System.getProperty("jaldevel.orderServer.host", DEFAULT_HOST);
    }

    private static int getDefaultPort() {
        return Integer.getInteger("jaldevel.orderServer.port", DEFAULT_PORT);
    }

    /**
     * True when a host of its own is stored instead of the default order server.
     */
    public boolean isCustomServer() {
        return ftpHost != null;
    }

    public String getFtpHost() {
        return ftpHost != null ? ftpHost : getDefaultHost();
    }

    /**
     * An empty value or the default host is stored as null, so the default server stays the
     * default.
     */
    public void setFtpHost(String ftpHost) {
        if (ftpHost == null || ftpHost.isEmpty() || ftpHost.equals(getDefaultHost())) {
            this.ftpHost = null;
        } else {
            this.ftpHost = ftpHost;
        }
    }

    /**
     * Never null.
     */
    public Integer getFtpPort() {
        return ftpPort != null ? ftpPort : getDefaultPort();
    }

    /**
     * The default port is stored as null.
     */
    public void setFtpPort(Integer ftpPort) {
        if (ftpPort == null || ftpPort == getDefaultPort()) {
            this.ftpPort = null;
        } else {
            this.ftpPort = ftpPort;
        }
    }

    /**
     * The default server always uses the default account. A custom server uses the stored login,
     * or the default one while none is stored.
     */
    public String getFtpLogin() {
        if (isCustomServer() && ftpLogin != null) {
            return ftpLogin;
        }
        return System.getProperty("jaldevel.orderServer.login", DEFAULT_LOGIN);
    }

    public void setFtpLogin(String ftpLogin) {
        this.ftpLogin = ftpLogin;
    }

    /**
     * Follows the same rule as getFtpLogin.
     */
    public String getFtpPassword() {
        if (isCustomServer() && ftpPassword != null) {
            return ftpPassword;
        }
        return System.getProperty("jaldevel.orderServer.password", DEFAULT_PASSWORD);
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public Boolean isFtpPassive() {
        return ftpPassive;
    }

    public void setFtpPassive(Boolean ftpPassive) {
        this.ftpPassive = ftpPassive;
    }

    public boolean isAutoProxy() {
        return autoProxy == null || autoProxy;
    }

    public void setAutoProxy(boolean autoProxy) {
        this.autoProxy = autoProxy;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }
}
