/*
 * Holds one access point's settings (APN, display name, proxy host and port, username, password
 * and an ApnType) as a mutable bean written through setters and read through getters. No setter
 * checks its value, and only the display name getter derives a result.
 */
package unnamed;

public class ApnInfo {

    private String apn;
    private String displayName;
    private String proxy;
    private int port;
    private String username;
    private String password;
    private ApnType type;
    
    
    
    public String getApn() {
        return apn;
    }
    public String getProxy() {
        return proxy;
    }
    public int getPort() {
        return port;
    }
    public ApnType getType() {
        return type;
    }
    public String getDisplayName() {
        // When no display name was set but a type was, the constant's name stands in, e.g. CMWAP.
        // With both unset, the result is null.
        if (displayName == null && type != null) {
            return type.name();
        }
        return displayName;
    }
    public String getPassword() {
        return password;
    }
    //----------------------Setter----------------------
    public void setApn(String apn) {
        this.apn = apn;
    }
    public void setProxy(String proxy) {
        this.proxy = proxy;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public void setType(ApnType type) {
        this.type = type;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setPassword(String password) {
        this.password = password;
    }
}
