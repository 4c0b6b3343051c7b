package jaldevel.logic;

/**
 * The end customer of an order. A bean: the client details pane binds its properties, and it is
 * stored with the order properties.
 */
public class ClientInfo {
    private String name;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
