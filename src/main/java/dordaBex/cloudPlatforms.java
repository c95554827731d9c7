/*
 * Resolves cloud testing provider names and reads mobile app identifiers and a project setting
 * into public fields that callers read afterwards. Database use takes two calls in order:
 * getConfigurationValues returns the open query result, and setConfigurationValues consumes it,
 * stores Name and Value in _cloudType and _cloudValue, and closes its statement.
 */
package dordaBex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

public class cloudPlatforms {


    public String _activityName;
    public String _packageName;
    public String _bundleId;
    public String _cloudType;
    public String _cloudValue;

    public String selectCloudPlatform(String platform) {
        // Matching ignores case, so "SauceLabs" gives "saucelabs"; "pcloudycredentials" maps to
        // the same key as "pcloudy", an unknown name yields an empty string, and a null platform
        // fails at toLowerCase.
        switch (platform.toLowerCase()) {
            case "seleniumbox":
                return "seleniumbox";
            case "pcloudy":
                return "pcloudy";
            case "pcloudycredentials":
                return "pcloudy";
            case "saucelabs":
                return "saucelabs";
            case "browserstack":
                return "browserstack";
            case "crossbrowsertesting":
                return "crossbrowsertesting";
            case "gigafox":
                return "gigafox";
            default:
                return "";
        }
    }


    public void setMobileDetails(String details) {
        if (details.contains("|")) {
            // split drops trailing empty strings, so "act|" gives one element and goes to the else
            // branch, while "|pkg" gives two elements with a blank first one.
            String[] _androidInfo = details.split("\\|");
            if (_androidInfo.length == 2) {
                //Android
                _activityName = _androidInfo[0];
                _packageName = _androidInfo[1];

                if (StringUtils.isBlank(_activityName) || StringUtils.isBlank(_packageName)) {
                    // When only one side is present it becomes the bundle id and both Android
                    // fields are cleared, e.g. "|com.app" leaves _bundleId as "com.app".
                    _bundleId = !StringUtils.isBlank(_activityName) ? _activityName : _packageName;
                    _activityName = null;
                    _packageName = null;
                }
            } else {
                //IOS
                _bundleId = details.replace("|", "");
            }
        } else {
            _bundleId = details;
        }
    }

    public ResultSet getConfigurationValues(Connection con, String cloudId) throws SQLException {
        PreparedStatement st = null;
        try {
            String q = "SELECT Id         ,ProjectId         ,Name         ,Value  FROM ProjectSettings WHERE Id = ?";
            st = con.prepareStatement(q);
            // The id is bound as a parameter, and the statement is left open because the returned
            // ResultSet depends on it.
            st.setString(1, cloudId);
            return st.executeQuery();
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
            // On failure the statement is closed before rethrowing, since no ResultSet reaches the
            // caller to close it later.
            if (st != null)
                st.close();
            throw ex;
        }

    }

    public String[] setConfigurationValues(ResultSet result) {
        String[] details = null;
        try {
            if (result.next()) {
                _cloudType = result.getString("Name");
                // Only the first matching row is read.
                _cloudValue = result.getString("value");
            } else {
                _cloudType = null;
                _cloudValue = null;
            }
            // Closing the statement also closes this ResultSet, so it cannot be read after this
            // call.
            result.getStatement().close();
            // Returns a type and value pair only when both are non-empty; no matching row or any
            // exception leaves the result null, and the exception message goes to standard error.
            if (!_cloudType.isEmpty() && !_cloudValue.isEmpty())
                details = new String[] {_cloudType, _cloudValue};
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        return details;
    }

}
