/*
 * Wraps a Dropbox API v2 client to push local job folders to a remote /jobs tree, read remote job
 * listings and metadata, delete and download remote content, and run the web authorization flow.
 * Most public methods build the shared _client from _accessToken through createClient before their
 * first call, and return false or null when no token is set. Copy and sync walk a local folder
 * recursively, create the remote folder first, and split a startPercent..endPercent range evenly
 * across entries for progress. startAuthorize must run before finishAuthorize, which uses the
 * stored _webAuth and on success replaces the token and client.
 */
package com.eldenia.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.map.BoundaryFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DropBox2 {
    /**
     * Shared client; null until createClient runs, and reset to null by finishAuthorize so the
     * next call rebuilds it from the new token.
     */
    public DbxClientV2 _client;
    public String _accessToken;
    /**
     * Suffix on local job folder names; it is stripped when mapping a local job to its remote
     * name, and getJobInfo uses it to pick out the entry that carries size and time.
     */
    static public String getJobDBExtension() {
        return ".jmtjob";
    }
    public DropBox2(String accessToken)
    {
        _accessToken = accessToken;
    }
    /**
     * Uploads every file under localFolder to dbPath, recursing into subdirectories. Returns false
     * if the client or remote folder cannot be made, or if an upload returns null; an upload that
     * throws is only printed and leaves the result unchanged, as do the results of nested folder
     * copies.
     */
    public boolean copyFolderToDropBox(File localFolder,String dbPath,ProgressListener pl,double startPercent,double endPercent)
    {
        if (_client == null) {
            if (!createClient())
                return false;
        }
        // The remote folder must exist before files are uploaded into it.
        if (!createDropBoxFileIfNotExist(dbPath))
            return false;


        boolean result = true;
        File a[] = localFolder.listFiles();
        double counter = 0;
        for (File f : a) {
            String remoteFileName = dbPath + "/" + f.getName();
            // Each entry gets an equal slice of the range: with startPercent 0, endPercent 100 and
            // 4 entries, the third entry (counter 2) runs from 50 to 75, and a subfolder
            // subdivides that slice further.
            double start = startPercent + (endPercent - startPercent) * counter / a.length;
            counter++;
            double end = startPercent + (endPercent - startPercent) * counter / a.length;
            if (pl != null)
                pl.percent(start);
            if (f.isDirectory()) {
                copyFolderToDropBox(f, remoteFileName, pl, start, end);
            } else {
                try {
                    InputStream in = FileFunctions.newFileInputStream(f);


                    FileMetadata uploaded = _client.files().uploadBuilder(remoteFileName)
                            .uploadAndFinish(in);

                    if (uploaded == null)
                        result = false;
                } catch (IOException |DbxException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;

    }
    public boolean copyJobToDropBox(File localFolder,ProgressListener pl,double startPercent,double endPercent)
    {
        if (_client == null)
        {
            if (!createClient())
                return false;
        }
        // The remote job folder is /jobs/ plus the local name without the job suffix, so a local
        // "site1.jmtjob" maps to /jobs/site1.
        String dbPath = "/jobs/" + localFolder.getName().replace(getJobDBExtension(),"");
        return copyFolderToDropBox(localFolder,dbPath,pl,startPercent, endPercent);

    }
    /**
     * Builds the client from the stored token and returns false only when no token is set; a
     * rejected token surfaces only on the first API call.
     */
    public boolean createClient()
    {
        if (_accessToken == null) {
           return false;

        }

        DbxRequestConfig requestConfig = new DbxRequestConfig("dropbox/JavadMobileTools", "en_US");
        _client = new DbxClientV2(requestConfig, _accessToken);
        return true;
    }

    /**
     * Returns true if the path already exists as a file or folder, or was just created as a
     * folder; any other lookup error or a failed creation returns false.
     */
    public boolean createDropBoxFileIfNotExist(String path) {
        if (_client == null) {
            if (!createClient())
                return false;
        }
        try {
            _client.files().getMetadata(path);
            return true;
        } catch (GetMetadataErrorException ex) {
            // only a missing path is created; any other lookup error fails
            if (!ex.errorValue.isPath() || !ex.errorValue.getPathValue().isNotFound())
                return false;
            System.out.println("Path doesn't exist on Dropbox: ");

            try {
                _client.files().createFolder(path);
                return true;
            }
            catch (DbxException ex1)
            {
                ex1.printStackTrace();
                return false;
            }
        }
        catch (DbxException ex1) {
            ex1.printStackTrace();
            return false;
        }
    }
    /**
     * Returns true when the delete call returns metadata; errors are printed and give false.
     */
    public boolean deleteDropBoxFile(String filePath)
    {
        if (_client == null) {
            if (!createClient())
                return false;
        }
        try
        {
            Metadata m = _client.files().delete(filePath);
            if (m != null)
                return true;
            else
                return false;
        }
        catch(DbxException ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Deletes each entry listed directly under filePath, descending into subfolders first. Returns
     * false if the listing fails or any single delete fails, but keeps going after a failure.
     */
    public boolean deleteDropBoxFolder(String filePath)
    {
        if (_client == null) {
            if (!createClient())
                return false;
        }
        List<Metadata> a = getDropBoxFileList(filePath);
        if (a == null)
            return false;
        boolean result = true;
        for (Metadata m:a)
        {
            // Child paths are built by joining names with a slash, so filePath should not end with
            // one.
            String remotePath = filePath + "/" + m.getName();
            if (m instanceof FolderMetadata)
            {
                if (!deleteDropBoxFolder(remotePath))
                    result = false;
            }
            else
            {
                if (!deleteDropBoxFile(remotePath))
                    result = false;
            }
        }
        return result;
    }
    /**
     * Creates localFolder if missing, using mkdir, so its parent must already exist. It then walks
     * the remote folder recursively, creating matching local subfolders and calling
     * readDropBoxFile for each file.
     */
    public boolean downloadFolder(String dropboxFolderName,File localFolder)
    {
        if (!localFolder.exists())
        {
            if (localFolder.mkdir() == false)
                return false;
        }

        List<Metadata> a = getDropBoxFileList(dropboxFolderName);
        for(Metadata m:a) {
            File f = new File(localFolder,m.getName());

            if (m instanceof FolderMetadata)
            {
                downloadFolder(dropboxFolderName + "/" + m.getName(),f);
            }
            else
            {
                readDropBoxFile(dropboxFolderName + "/" + m.getName());

            }

        }
        return true;
    }



    /**
     * Returns the names of entries directly under /jobs/; the list is empty, never null, when the
     * client cannot be made or the listing fails.
     */
    public ArrayList enumerateDropBoxJobNames()
    {
        ArrayList<String> result = new ArrayList<String>();
        if (_client == null) {
            if (!createClient())
                return result;
        }
        String s = "/jobs/" ;
        List<Metadata> a = getDropBoxFileList(s);
        if (a != null) {
            for (Metadata m : a) {
                result.add(m.getName());
            }
        }
        return result;
    }

    /**
     * Exchanges the code the user copied from the authorize page for an access token, swaps in a
     * new client built from it and reads the account display name. Returns null if the exchange,
     * client creation or account lookup fails; the last case also clears _client, while
     * _accessToken keeps the new token.
     */
    public AuthenticationResult finishAuthorize(String code)
    {
        String accessToken = null;

        DbxAuthFinish authFinish = null;
        try {
            authFinish = _webAuth.finishFromCode(code);
        } catch (DbxException ex) {
            System.err.println("Error in DbxWebAuth.authorize: " + ex.getMessage());
            return null;
        }
       accessToken = authFinish.getAccessToken();
        System.out.println("Authorization complete.");
        System.out.println("- User ID: " + authFinish.getUserId());
        // Cleared so createClient builds a fresh client for the new token instead of reusing the
        // old one.
        _client = null;
        _accessToken = accessToken;
        if (!createClient())
            return null;
        FullAccount account;
        try {
            account = _client.users().getCurrentAccount();
            System.out.println(account.getName().getDisplayName());
            AuthenticationResult result= new AuthenticationResult();
            result.accessToken = authFinish.getAccessToken();

            result.userId = authFinish.getUserId();
            result.userName = account.getName().getDisplayName();
            return result;
        }
        catch(DbxException ex)
        {
            ex.printStackTrace();
            _client = null;
            return null;
        }
    }
    /**
     * Lists only the immediate entries of a folder through one listFolder call; returns null on
     * error.
     */
    public  List getDropBoxFileList(String fileName)
    {
        if (_client == null)
        {
            if (!createClient())
                return null;
        }
        List<Metadata> aList=null;
        try {
            ListFolderResult f = _client.files().listFolder(fileName);
            aList = f.getEntries();

        }
        catch(DbxException ex)
            {
                ex.printStackTrace();
            }
            return aList;
    }

    /**
     * Builds a summary of /jobs/jobName from its listing. It reads the jobinfo.txt comment and
     * counters and the boundary.txt boundary through temporary downloads, takes the coordinate
     * system name from a .jcs entry, and takes size and time from the job-suffixed file. Returns
     * null on client or listing failure.
     */
    public DropBoxJobInfo getJobInfo(String jobName)
    {
        if (_client == null)
        {
            if (!createClient())
                return null;
        }

        try {
            String folderPath = "/jobs/" + jobName;
            ListFolderResult f = _client.files().listFolder(folderPath);
            List<Metadata> aList = f.getEntries();

            DropBoxJobInfo result = new DropBoxJobInfo();
            result.name = jobName;
            for(Metadata m:aList) {


                // Entries with the job suffix carry size and time; all others are matched by name.
                if (!m.getName().endsWith(DropBox2.getJobDBExtension())) {
                    if (m.getName().equals("jobinfo.txt")) {
                        File f2 = readDropBoxFile(folderPath + "/" + "jobinfo.txt");
                        if ((f2 != null) && (f2.exists())) {
                            IniFile iniFile = new IniFile();
                            iniFile.readIniFile(f2);
                            result.comment = iniFile.extractIniValue("Jobs", "JobComment", "");
                            result.numberOfSurveyPoints = iniFile.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
                            result.numberOfDesignPoints = iniFile.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
                            result.numberOfTSPoints = iniFile.extractIniValueInt("Jobs", "numberOfTSPoints", 0);

                            // The temporary copy is removed once parsed.
                            FileFunctions.deleteFile(f2);
                        }
                    }
                    else if (m.getName().equals("boundary.txt")) {
                        File f2 = readDropBoxFile(folderPath + "/" + "boundary.txt");
                        if ((f2 != null) && (f2.exists())) {
                           result.boundary =  BoundaryFile.loadBoundaryFromFile(f2);
                            f2.delete();
                        }
                    }
                    else if (m.getName().endsWith(".jcs")){
                        // For example "UTM33.jcs" gives cs "UTM33"; if several .jcs entries are
                        // listed, the last one wins.
                        result.cs = m.getName().replace(".jcs","");
                    }
                }
                else {
                    if (m instanceof FileMetadata) {
                        FileMetadata fileMetadata = (FileMetadata) m;
                        result.filesize = fileMetadata.getSize();
                        // Client-modified time in milliseconds minus a fixed offset, stored as a
                        // decimal string.
                        result.filetime = "" + (fileMetadata.getClientModified().getTime() - 567993600L);

                    }
                }
            }
            return result;
        }
        catch(DbxException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Compares the local folder name, with the job suffix removed, against each remote name;
     * DBJobs must hold only Strings, or the cast throws.
     */
    public boolean isJobInTheList(File f,ArrayList DBJobs)
    {
        String fileName = f.getName().replace(DropBox2.getJobDBExtension(),"");
        String jobName;
        for(Object o:DBJobs)
        {
            jobName = (String)o;
            if (fileName.equals(jobName))
                return true;
        }
        return false;
    }
    /**
     * Downloads a remote file into the trash folder under its base name, replacing any file
     * already there, and returns that local file. Two remote files with the same name share one
     * local path. Returns null on error.
     */
    public File readDropBoxFile(String name)
    {
        if (_client == null)
        {
            if (!createClient())
                return null;
        }

        try {

                File localFile = new File(name);
                // Only the last path segment is kept, so "/jobs/a/jobinfo.txt" becomes jobinfo.txt
                // in the trash folder.
                localFile = new File(FileFunctions.getTrashFolder(),localFile.getName());
                if (localFile.exists())
                    FileFunctions.deleteFile(localFile);
                OutputStream out = FileFunctions.newFileOutputStream(localFile);
                try {
                    FileMetadata metadata = _client.files().downloadBuilder(name)
                            .download(out);
                }
                finally {
                    // Closing in finally releases the local file even when the download throws.
                    out.close();
                }

            return localFile;
        }
        catch(DbxException | IOException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Set by startAuthorize and read by finishAuthorize; it holds the pending authorization
     * between the two calls.
     */
    public DbxWebAuth _webAuth;
    /**
     * Starts the no-redirect flow: the returned URL leads the user to a code that is then passed
     * to finishAuthorize. It also prints the steps to the console.
     */
    public String startAuthorize() {
        DbxAppInfo appInfo = new DbxAppInfo("YOUR_APP_KEY", "YOUR_APP_SECRET");
        String userLocale = Locale.getDefault().toString();
        // Run through Dropbox API authorization process
        DbxRequestConfig requestConfig = new DbxRequestConfig("JavadMobileTools/1.0",
                userLocale);
        _webAuth = new DbxWebAuth(requestConfig, appInfo);

        DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder()
                .withNoRedirect()
                .build();

        String authorizeUrl = _webAuth.authorize(webAuthRequest);
        System.out.println("1. Go to " + authorizeUrl);
        System.out.println("2. Click \"Allow\" (you might have to log in first).");
        System.out.println("3. Copy the authorization code.");
        System.out.print("Enter the authorization code here: ");
        return authorizeUrl;


    }
    /**
     * Like copyFolderToDropBox, but first deletes remote entries under dbPath whose names are not
     * found locally. It then uploads only files that are missing remotely or whose remote size
     * differs from the local length, so a file edited without a size change is not uploaded.
     */
    public boolean syncFolderToDropBox(File localFolder,String dbPath,ProgressListener pl,double startPercent,double endPercent)
    {
        if (_client == null) {
            if (!createClient())
                return false;
        }
        if (!createDropBoxFileIfNotExist(dbPath))
            return false;


        boolean result = true;
        File a[] = localFolder.listFiles();
        double counter = 0;

        // remove remote entries that no longer exist locally
        List<Metadata> remotefiles = getDropBoxFileList(dbPath);
        // Matching is by name only, so a local file and a remote folder with the same name both
        // survive this pass.
        for(Metadata m:remotefiles)
        {
            boolean found = false;
            for (File f:a)
                if (f.getName().equals(m.getName())) {
                    found = true;
                    break;
                }
            if (!found)
                deleteDropBoxFile(dbPath + "/" + m.getName());
        }
        for (File f : a) {
            String remoteFileName = dbPath + "/" + f.getName();
            double start = startPercent + (endPercent - startPercent) * counter / a.length;
            counter++;
            double end = startPercent + (endPercent - startPercent) * counter / a.length;
            if (pl != null)
                pl.percent(start);
            if (f.isDirectory()) {
                syncFolderToDropBox(f, remoteFileName, pl, start, end);
            } else {

                boolean copyNeeded = false;
                try {
                    // Any lookup error, including a missing path, counts as a needed upload.
                    Metadata remoteFile = _client.files().getMetadata(remoteFileName);
                    // If the remote path is a folder, copyNeeded stays false and the local file is
                    // skipped.
                    if (remoteFile instanceof FileMetadata) {
                        FileMetadata fileMetadata = (FileMetadata) remoteFile;
                        if (fileMetadata.getSize() != f.length())
                            copyNeeded = true;
                    }
                }
                catch(DbxException ex)
                {
                    copyNeeded = true;
                }
                if (copyNeeded)
                {
                    try {
                        InputStream in = FileFunctions.newFileInputStream(f);


                        FileMetadata uploaded = _client.files().uploadBuilder(remoteFileName)
                                .uploadAndFinish(in);

                        if (uploaded == null)
                            result = false;
                    } catch (IOException |DbxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;

    }
    /**
     * Maps the local folder to /jobs/ plus its full name, with the suffix kept, unlike
     * copyJobToDropBox, and reports progress over 0..100.
     */
    public boolean syncJobToDropBox(File localFolder,ProgressListener pl)
    {
        if (_client == null)
        {
            if (!createClient())
                return false;
        }
        String dbPath = "/jobs/" + localFolder.getName();
        return syncFolderToDropBox(localFolder,dbPath,pl,0,100);

    }
    /**
     * Uploads local jobs that are absent from the remote job list. The first pass counts them so
     * that the second pass can give each an equal share of 0..100; with 4 new jobs, the second one
     * spans 25 to 50. Always returns true, and individual copy results are ignored.
     */
    public boolean syncJobsToDropBox(ArrayList localJobs,ProgressListener pl)
    {
        ArrayList DBJobs = enumerateDropBoxJobNames();
        int counter = 0;
        for(Object o:localJobs)
        {
            File f = (File)o;
            if (isJobInTheList(f,DBJobs))
                continue;
            counter ++;




        }
        int total = counter;
        counter = 0;
        for(Object o:localJobs)
        {
            File f = (File)o;
            if (isJobInTheList(f,DBJobs))
                continue;


            // total is zero only when no job reaches this line, so the division never runs with a
            // zero divisor.
            double startpercent = counter * 100.000 / total;
            counter++;
            double endpercent = counter * 100.000 / total;


            if (pl != null)
                pl.percent(startpercent);
            copyJobToDropBox(f,pl, startpercent, endpercent);
        }
        return true;

    }
}
