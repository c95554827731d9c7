/*
 * Pairs a role id with a project id, both public fields.
 */
package dordaBex;

public class ProjectRole {

    public int RoleId;
    public int ProjectId;
}
