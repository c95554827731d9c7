/*
 * Data holder for a user account: name, credentials, contact details, flags, and collections of
 * project roles, projects and sessions. The constructor and field initializers give all three
 * collections empty lists. GetProjectAdmin reads ProjectRoles and stores its answer in the
 * ProjectAdmin field. That field has no getter here, so it reflects whichever project was checked
 * last, and it stays false until GetProjectAdmin runs.
 */
package dordaBex;

import java.util.ArrayList;
import java.util.Collection;

public class User extends ComponentEntity {


    public String FirstName;
    public String LastName;
    public String Username;
    public String Password;
    public String Token;
    public String Email;
    public boolean SiteAdmin;
    /**
     * New users start activated unless setActivated(false) is called.
     */
    public boolean Activated = true;
    /**
     * Written only by GetProjectAdmin; it is false on a new object.
     */
    public boolean ProjectAdmin;

    public Collection<ProjectRole> ProjectRoles;
    public Collection<Project> Projects = new ArrayList<>();
    public Collection<UserSession> UserSessions;
    public UserSession UserSession;


    /**
     * Gives ProjectRoles and UserSessions empty lists so GetProjectAdmin can stream over roles on
     * a fresh user without a null check.
     */
    public User() {
        ProjectRoles = new ArrayList<>();
        UserSessions = new ArrayList<>();
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public boolean isSiteAdmin() {
        return SiteAdmin;
    }

    public void setSiteAdmin(boolean siteAdmin) {
        SiteAdmin = siteAdmin;
    }

    public boolean isActivated() {
        return Activated;
    }

    public void setActivated(boolean activated) {
        Activated = activated;
    }

    public Collection<ProjectRole> getProjectRoles() {
        return ProjectRoles;
    }

    /**
     * Replaces the list by reference; a null here makes a later GetProjectAdmin call throw
     * NullPointerException when it streams the roles.
     */
    public void setProjectRoles(Collection<ProjectRole> projectRoles) {
        ProjectRoles = projectRoles;
    }


    public Collection<Project> getProjects() {
        return Projects;
    }

    public void setProjects(Collection<Project> projects) {
        Projects = projects;
    }


    public Collection<UserSession> getUserSessions() {
        return UserSessions;
    }

    public void setUserSessions(Collection<UserSession> userSessions) {
        UserSessions = userSessions;
    }


    public UserSession getUserSession() {
        return UserSession;
    }

    public void setUserSession(UserSession userSession) {
        UserSession = userSession;
    }

    /**
     * Sets ProjectAdmin to true when at least one role has the Administrator role id and the given
     * projectId, and to false otherwise. For example, roles for projects 3 and 7 with only project
     * 7 being Administrator give true for 7 and false for 3. The result is stored, not returned.
     */
    public void GetProjectAdmin(int projectId) {
        ProjectAdmin = ProjectRoles.stream().filter(x -> x.RoleId == RolesEnum.Administrator.getValue() && x.ProjectId == projectId).findAny().isPresent();
    }

}
