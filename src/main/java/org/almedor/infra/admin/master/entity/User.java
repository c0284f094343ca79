/*
 * Maps a user on top of the shared id and audit columns, with a login name, contact details, an
 * active flag and roles. Roles are loaded eagerly through the eg_userrole join table. So every
 * loaded user already holds them, and hasRole needs no open session.
 */
package org.almedor.infra.admin.master.entity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "eg_user")
public class User extends AbstractAuditable {

    private String username;
    private String name;
    private String mobileNumber;
    private String emailId;
    /**
     * New users start active.
     */
    private boolean active = true;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "eg_userrole", joinColumns = @JoinColumn(name = "userid"), inverseJoinColumns = @JoinColumn(name = "roleid"))
    private Set<Role> roles = new HashSet<>();

    public String getUsername() { return username; }
    public void setUsername(final String username) { this.username = username; }
    public String getName() { return name; }
    public void setName(final String name) { this.name = name; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(final String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getEmailId() { return emailId; }
    public void setEmailId(final String emailId) { this.emailId = emailId; }
    public boolean isActive() { return active; }
    public void setActive(final boolean active) { this.active = active; }
    public Set<Role> getRoles() { return roles; }
    public void setRoles(final Set<Role> roles) { this.roles = roles; }

    public boolean hasRole(final String roleName) {
        // The match ignores case, so "Admin" finds a role named "ADMIN". An empty role set gives
        // false.
        return roles.stream().anyMatch(role -> role.getName().equalsIgnoreCase(roleName));
    }
}
