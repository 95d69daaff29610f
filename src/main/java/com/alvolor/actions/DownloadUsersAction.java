/*
 * Administrator-only export of the sign-up members as a CSV file in the Confluence temp directory.
 * execute writes a header row of ten quoted columns. It then writes one row per member in the same
 * order, with profile fields from SignUp user data, the email from the user account and a time
 * zone caption from the user's preferences. The whole file is built in memory and written once. It
 * is then offered for download through the path the view reads.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.user.User;
import com.alvolor.core.Zen;
import com.alvolor.model.SignUp;
import com.alvolor.util.ZenFile;

import java.io.File;

public class DownloadUsersAction extends ConfluenceActionSupport
{
    protected String downloadPath;
    
    public String execute() throws Exception
    {
        // Every export uses the same file name, users.csv.
        File csvFile = ZenFile.getConfluenceTempDirectoryPath("users.csv");
        StringBuilder csv = new StringBuilder();
        
        // The header order must match the row order in the loop below. A new column has to be
        // added in both places, with a comma between columns.
        quote(csv, "Username");
        comma(csv);
        
        quote(csv, "First Name");
        comma(csv);
        
        quote(csv, "Last Name");
        comma(csv);
        
        quote(csv, "Email");
        comma(csv);
        
        quote(csv, "Company");
        comma(csv);
        
        quote(csv, "City");
        comma(csv);
        
        quote(csv, "State");
        comma(csv);
        
        quote(csv, "Country Code");
        comma(csv);
        
        quote(csv, "Country Name");
        comma(csv);
        
        quote(csv, "Time Zone");
        // The last column ends with a line break instead of a comma, so no row has a trailing
        // comma.
        newLine(csv);
        
        
        for (String username : SignUp.getAllMemberUsernames())
        {
            // A member whose user account no longer exists is left out.
            User user = Zen.getUser(username);
            if (user == null)
                continue;
            
            quote(csv, username);
            comma(csv);
            
            quote(csv, SignUp.getUserData(user, "com.alvolor.user.first.name"));
            comma(csv);
            
            quote(csv, SignUp.getUserData(user, "com.alvolor.user.last.name"));
            comma(csv);
            
            quote(csv, user.getEmail());
            comma(csv);
            
            quote(csv, SignUp.getUserData(user, "com.alvolor.user.company"));
            comma(csv);
            
            quote(csv, SignUp.getUserData(user, "com.alvolor.user.city"));
            comma(csv);
            
            quote(csv, SignUp.getUserData(user, "com.alvolor.user.state"));
            comma(csv);

            quote(csv, SignUp.getUserData(user, "com.alvolor.user.country.code"));
            comma(csv);

            quote(csv, SignUp.getUserData(user, "com.alvolor.user.country.name"));            
            comma(csv);
            
            // The time zone is written as Zen.timeZoneCaption's caption, not as the raw zone
            // object.
            quote(csv, Zen.timeZoneCaption(Zen.getUserPreferences(user).getTimeZone()));
            newLine(csv);
        }
        
        ZenFile.write(csv.toString(), csvFile);
        setDownloadPath(ZenFile.prepareDownloadPath(csvFile.getPath()) + "?contentType=application/csv");
        ZenFile.allowUserToDownload(csvFile);
        
        return SUCCESS;
    }
    
    /**
     * Every field is quoted, even an empty one. Example: She said "hi" becomes "She said ""hi""",
     * and a value Zen.isSet rejects becomes "".
     */
    protected void quote(StringBuilder csv, String data)
    {
        // embedded quotes are doubled so the field stays intact
        csv.append('"').append(Zen.isSet(data) ? data.replace("\"", "\"\"") : "").append('"');
    }

    protected void comma(StringBuilder csv)
    {
        csv.append(',');
    }

    protected void newLine(StringBuilder csv)
    {
        // Rows end with the platform line separator, so the file's line endings follow the
        // server's platform.
        csv.append(System.getProperty("line.separator"));
    }
    
    @Override
    public void validate()
    {
        super.validate();
        
        // Adds the error after the inherited checks, so non-administrators fail validation.
        if (!Zen.isConfluenceAdministrator())
            addActionError(getText("config.insufficient.permissions"));
    }
    

    public String getDownloadPath()
    {
        return downloadPath;
    }
    
    public void setDownloadPath(String downloadPath)
    {
        this.downloadPath = downloadPath;
    }
}
