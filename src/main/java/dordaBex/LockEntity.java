package dordaBex;

/**
 * The getters for user and project name prefer the linked objects over the plain name fields.
 */
public class LockEntity extends ComponentEntity
{
    public String UserSessionId;
    public int EntityId;
    public String EntityType;
    public UserSession UserSession;

    public int ProjectId;
    public Project Project;

    public String Username;
    public String ProjectName;
    public String EntityName;



    public String getUserSessionId()
    {
        return UserSessionId;
    }
    public void setUserSessionId(String userSessionId)
    {
        UserSessionId = userSessionId;
    }
    public int getEntityId()
    {
        return EntityId;
    }
    public void setEntityId(int entityId)
    {
        EntityId = entityId;
    }
    public String getEntityType()
    {
        return EntityType;
    }
    public void setEntityType(String entityType)
    {
        EntityType = entityType;
    }
    public UserSession getUserSession()
    {
        return UserSession;
    }
    public void setUserSession(UserSession userSession)
    {
        UserSession = userSession;
    }
    public int getProjectId()
    {
        return ProjectId;
    }
    public void setProjectId(int projectId)
    {
        ProjectId = projectId;
    }
    public Project getProject()
    {
        return Project;
    }
    public void setProject(Project project)
    {
        Project = project;
    }
    /**
     * When a session is linked, its Username wins and the Username field is ignored. Without a
     * session, the field goes through Empty.
     */
    public String getUsername()
    {
        if(UserSession != null)    		
        	return UserSession.Username;
        else
        	return Empty(Username);
    }
    public void setUsername(String username)
    {
        Username = username;
    }
    public String getProjectName()
    {        
        // A linked Project's Name takes precedence over the ProjectName field.
        if(Project != null)    		
        	return Project.Name; 
        else
        	return Empty(ProjectName);
    }
    public void setProjectName(String projectName)
    {
        ProjectName = projectName;
    }
    public String getEntityName()
    {
        return EntityName;
    }
    public void setEntityName(String entityName)
    {
        EntityName = entityName;
    }

}
