/*
 * Keeps a Drive client for one Google account and uses it to mirror local job folders into a
 * two-level folder tree on Google Drive, list those remote jobs with summary details, download
 * them back and delete them. The constructor builds an OAuth2 credential, then the Drive service
 * on top of it, then runs checkGoogleDrive, which may open the Play Services error dialog or the
 * account chooser through the current activity. Each job-level operation first resolves the jobs
 * folder through FindOrCreateJobsFolder and then walks folders with paged list queries on the
 * shared _Service. Downloads go through a progress listener that closes the local file and hands
 * it to an optional post-processor, which is how job details are parsed from small text files. The
 * job-level methods catch IOException and IllegalArgumentException and report failure as false or
 * a possibly partial list.
 */
package com.eldenia.google_drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

public class GoogleDriveRest3 {

    /**
     * Built once from _Credential in the constructor; every Drive request below goes through it.
     */
    public com.google.api.services.drive.Drive _Service = null;

    /**
     * Full Drive scope, handed to the credential as a list when it is created.
     */
    public static final String[] SCOPES = { com.google.api.services.drive.DriveScopes.DRIVE };

    /**
     * Holds the chosen account; checkGoogleDrive treats a null selected name as not signed in and
     * opens the chooser.
     */
    public com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential _Credential;

    public com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential getCredential() {
       return _Credential;
    }

    /**
     * A null or empty account name leaves the credential's selection as created, so
     * checkGoogleDrive may then ask for an account. The credential must exist before
     * createService, which reads _Credential. The final check's boolean is not kept, so callers
     * that need the status should call checkGoogleDrive again.
     */
    public GoogleDriveRest3(String currentGoogleAccount) {
        super();
        _Credential = createAuthCredentials();
        if (currentGoogleAccount != null && currentGoogleAccount.length() > 0)
            _Credential.setSelectedAccountName(currentGoogleAccount);
        _Service = createService();
        checkGoogleDrive();
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    public void acquireGooglePlayServices() {
        // The UI and system-service helpers here return quietly when there is no active activity.
        com.eldenia.utils.JavadActivity jA = com.eldenia.utils.JavadActivity.getActiveContext();
        if (jA == null) return;

        try {
            final int connectionStatusCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(jA);
            // Only errors the user can resolve get a dialog; any other status is left without
            // feedback.
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(connectionStatusCode)) {
                showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            }
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
    }


    /**
     * Checks whether the device currently has a network connection.
     * @return true if the device has a network connection, false otherwise.
     */
    public final boolean isDeviceOnline() {
        com.eldenia.utils.JavadActivity jA = com.eldenia.utils.JavadActivity.getActiveContext();
        if (jA == null) return false;

        android.net.ConnectivityManager connMgr = (android.net.ConnectivityManager) jA.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        android.net.NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void chooseAccount() {
        com.eldenia.utils.JavadActivity jA = com.eldenia.utils.JavadActivity.getActiveContext();
        if (jA == null) return;

        // The chooser's result goes back to the active activity under request code 1000; nothing
        // in this class reads it or stores the picked name.
        jA.startActivityForResult(_Credential.newChooseAccountIntent(), 1000);
    }

    /**
     * Checks the prerequisites in a fixed order and stops at the first failure: Play Services,
     * then a selected account, then network. The first two failures also start a user-facing
     * remedy (dialog or chooser), so a false return may mean a dialog is now showing; an offline
     * device just returns false.
     */
    public boolean checkGoogleDrive(){

        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
            return false;
        }

        String selectedAccountName = _Credential.getSelectedAccountName();
        if (selectedAccountName == null) {
            chooseAccount();
            return false;
        }
        else {
            if (!isDeviceOnline()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks whether Google Play Services is available on this device.
     * @return true if Google Play Services is available, false otherwise.
     */
    public boolean isGooglePlayServicesAvailable() {
        com.eldenia.utils.JavadActivity jA = com.eldenia.utils.JavadActivity.getActiveContext();
        if (jA == null) return false;

        try {
            boolean status = (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(jA)
                    == com.google.android.gms.common.ConnectionResult.SUCCESS);
            return status;
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        com.eldenia.utils.JavadActivity jA = com.eldenia.utils.JavadActivity.getActiveContext();
        if (jA == null) return;

        try {
            com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            // 1002 is the request code under which the dialog's resolution result returns to the
            // activity.
            android.app.Dialog dialog = apiAvailability.getErrorDialog(jA, connectionStatusCode, 1002);
            dialog.show();
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * filter holds folder names to leave out, compared exactly and case-sensitively; for example a
     * filter of ["JobA"] skips a remote folder named JobA but not joba. Only folder children of
     * the jobs folder become entries, and each one costs another listing plus downloads of its
     * info files in getJobInfo.
     */
    public java.util.ArrayList enumerateGoogleDriveJobs(java.util.List filter) {
        java.util.ArrayList jobs = new java.util.ArrayList();

        try {
            String jobsFolderId = FindOrCreateJobsFolder();
            // Without a jobs folder the empty list is returned, never null.
            if (jobsFolderId == null || jobsFolderId.length() == 0) return jobs;

            java.util.List jobDirs = getFolderListLongInGoogleDrive(jobsFolderId);
            for (int i = 0; i < jobDirs.size(); i++) {
                com.google.api.services.drive.model.File f = (com.google.api.services.drive.model.File) jobDirs.get(i);
                String mimeType1 = f.getMimeType();
                if (mimeType1 == null || !mimeType1.equals("application/vnd.google-apps.folder"))
                    continue;
                boolean bFound = false;
                for (int j = 0; j < filter.size(); j++) {
                    String fName = (String) filter.get(j);
                    if (fName.equals(f.getName())) {
                        bFound = true;
                        break;
                    }
                }
                if (bFound) continue;

                GoogleDriveJobInfo jobInfo = getJobInfo(f);
                jobs.add(jobInfo);
            }
        }
        catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        catch (IllegalArgumentException ex_i) {
            ex_i.printStackTrace();
        }
        return jobs;
    }

    /**
     * ExponentialBackOff lets the credential retry token fetches with growing delays instead of
     * failing on the first transient error.
     */
    public GoogleAccountCredential createAuthCredentials() {
        return GoogleAccountCredential.usingOAuth2(
                        com.eldenia.utils.JavadActivity.getActiveContext(), java.util.Arrays.asList(SCOPES))
                .setBackOff(new com.google.api.client.util.ExponentialBackOff());
    }

    /**
     * Needs _Credential already set: it is passed as the request initializer, so each request
     * carries its OAuth token.
     */
    public com.google.api.services.drive.Drive createService() {
        com.google.api.client.http.HttpTransport hT = com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport();
        com.google.api.client.json.jackson2.JacksonFactory jF = com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance();
        com.google.api.services.drive.Drive.Builder builder = new com.google.api.services.drive.Drive.Builder(hT, jF, _Credential);
        builder.setApplicationName("Javad Mobile Tools");
        return builder.build();
    }

    /**
     * Looks the folder up by name anywhere in Drive (no parent given) and creates it at the root
     * when absent; with several matches the first one returned is used.
     */
    public String FindOrCreateJavadFolder() throws java.io.IOException {
        String folderId = getFolderIdInGoogleDrive("javad", null);
        if (folderId == null) folderId = createFolderInGoogleDrive("javad", null);
        return folderId;
    }

    /**
     * Resolves the jobs folder inside the top folder, creating either level on demand, so even
     * listing, downloading or deleting may create these two folders.
     */
    public String FindOrCreateJobsFolder() throws java.io.IOException {
        String javadFolderTD = FindOrCreateJavadFolder();
        if (javadFolderTD == null || javadFolderTD.length() == 0) return null;
        String jobsFolderId = getFolderIdInGoogleDrive("jobs", javadFolderTD);
        if (jobsFolderId == null) jobsFolderId = createFolderInGoogleDrive("jobs", javadFolderTD);
        return jobsFolderId;
    }

    /**
     * Makes the remote child named like localFolder under remoteFolderId match localFolder:
     * same-named files whose size and timestamp match are kept, other remote files are deleted and
     * re-uploaded, and subfolders recurse. Remote subfolders with no local counterpart stay in
     * place. Messages go into errors; the return is false only for this folder's own failures
     * (missing local folder, undeletable name clash, failed upload), since recursive results are
     * not combined.
     */
    public boolean syncFolderToGoogleDrive(java.io.File localFolder, String remoteFolderId, java.util.ArrayList errors) throws java.io.IOException {

        if (!localFolder.exists() || !localFolder.isDirectory()) {
            errors.add(localFolder.getPath() + " doesn't exist or is not folder!");
            return false;
        }

        java.util.List remoteContent = new java.util.ArrayList();
        // Searches the parent's children by the local folder's name; any item type can match, so a
        // same-named plain file is found here too.
        com.google.api.services.drive.model.File existingRemoteFolder = findFileInGoolgeDriveFolder(localFolder, getFolderListLongInGoogleDrive(remoteFolderId));
        String thisRemoteFolderId = "";
        if (existingRemoteFolder != null) {

            boolean existingRemoteIsFolder = false;
            String existingRemoteMimeType = existingRemoteFolder.getMimeType();
            if (existingRemoteMimeType != null && existingRemoteMimeType.equals("application/vnd.google-apps.folder")) existingRemoteIsFolder = true;

            if (existingRemoteIsFolder) {
                thisRemoteFolderId = existingRemoteFolder.getId();
                remoteContent = getFolderListLongInGoogleDrive(thisRemoteFolderId);
            }
            else {
                // A plain file occupies the folder's name: it is deleted and a fresh folder
                // created, leaving remoteContent empty so every local file gets uploaded.
                if (deleteFileInGoogleDrive(existingRemoteFolder.getId())) {
                    thisRemoteFolderId = createFolderInGoogleDrive(localFolder.getName(), remoteFolderId);
                }
                else {
                    errors.add("Can't delete fodler "+localFolder.getPath()+" in GoogleDrive!");
                    return false;
                }
            }
        }
        else {
            // New folder: remoteContent stays empty, so the upload loop below sends every local
            // file.
            thisRemoteFolderId = createFolderInGoogleDrive(localFolder.getName(), remoteFolderId);
        }

        java.io.File[] localContent = com.eldenia.utils.FileFunctions.listFiles(localFolder);

        // Remove remote files that have no identical local counterpart
        for (int i = 0; i < remoteContent.size(); i++) {
            com.google.api.services.drive.model.File f = (com.google.api.services.drive.model.File) remoteContent.get(i);
            String remoteMimeType = f.getMimeType();

            // Remote subfolders are skipped here; their contents are reconciled by the recursive
            // call for the matching local subfolder.
            if (remoteMimeType != null && remoteMimeType.equals("application/vnd.google-apps.folder"))  continue;

            String remoteFileName = f.getName();
            boolean bSkipGoogleFile = false;
            for (java.io.File localFile : localContent) {
                if (!localFile.getName().equals(remoteFileName)) continue;
                // A remote file is kept only if name, byte length and timestamp all match, both
                // timestamps in milliseconds; e.g. local 2048 bytes with lastModified 5000 against
                // remote size 2048 and modifiedTime 5000 is kept, while 5001 on either side
                // deletes it and later re-uploads it.
                if (localFile.length() == f.getSize() && localFile.lastModified() == f.getModifiedTime().getValue()) {
                        bSkipGoogleFile = true;
                        break;
                    }
            }

            if (!bSkipGoogleFile) {
                if (deleteFileInGoogleDrive(f.getId())) {
                    // Dropping the deleted entry keeps remoteContent equal to what is still
                    // remote; i-- makes the loop revisit the element that shifted into slot i.
                    remoteContent.remove(i);
                    i--;
                }
                else {
                    // A failed delete leaves the entry in remoteContent, so the upload loop sees
                    // the name as present and does not upload the local file.
                    errors.add("Can't delete file "+f.getName()+"(id="+f.getId()+") in GoogleDrive!");
                }
            }
        }

        boolean bSucceeded = true;

        for (java.io.File localFile : localContent) {
            if (localFile.isDirectory()) {
                // The recursion takes this folder's id as its parent; its boolean is not checked,
                // only its entries in errors carry its failures.
                syncFolderToGoogleDrive(localFile, thisRemoteFolderId, errors);

            }
            else {
                boolean thisFileIsPresentInRemoteFolder = false;
                // Matching is by name only: anything still in remoteContent survived the
                // comparison above and is treated as current.
                if (findFileInGoolgeDriveFolder(localFile, remoteContent) != null) thisFileIsPresentInRemoteFolder = true;
                if (!thisFileIsPresentInRemoteFolder) {
                    if (!uploadFileToGooleDrive(localFile,  thisRemoteFolderId)) {
                        errors.add("Can't upload file "+localFile.getPath()+" to GoogleDrive!");
                        bSucceeded = false;
                    }
                }
            }
        }

        return bSucceeded;
    }

    /**
     * Syncs one job folder into the jobs folder; messages are collected into a throwaway list, so
     * callers see only the boolean.
     */
    public boolean syncJobToGoogleDrive(java.io.File jobFolder){
        if (jobFolder == null || !jobFolder.exists()) return false;

        try {
            String jobsFolderId = FindOrCreateJobsFolder();
            if (jobsFolderId == null || jobsFolderId.length() == 0) return false;
            return syncFolderToGoogleDrive(jobFolder, jobsFolderId, new java.util.ArrayList());
        }
        catch (java.io.IOException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (IllegalArgumentException ex_i) {
            ex_i.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the named job's folder contents through deleteFolderInGoogleDrive; false when the
     * jobs folder or a job of that name cannot be found, when a delete fails, or when a listing
     * throws.
     */
    public boolean deleteJobInGoogleDrive(String jobName){
       try {
           String jobsFolderTD = FindOrCreateJobsFolder();
           if (jobsFolderTD == null || jobsFolderTD.length() == 0) return false;

           // Name lookup takes the first match, so with duplicate job names only one of them is
           // affected.
           String folderId2Delete = getFolderIdInGoogleDrive(jobName, jobsFolderTD);
           if (folderId2Delete == null || folderId2Delete.length() == 0) return false;

           return deleteFolderInGoogleDrive(folderId2Delete);
       }
       catch (java.io.IOException ex) {
           ex.printStackTrace();
           return false;
       }
       catch (IllegalArgumentException ex_i) {
           ex_i.printStackTrace();
           return false;
       }
    }

    /**
     * Looks the job up by name under the jobs folder and mirrors it into localFolder; thrown
     * errors become false.
     */
    public boolean downloadJobFromGoogleDrive(String jobName, java.io.File localFolder) {
        try {
            String jobsFolderId = FindOrCreateJobsFolder();
            if (jobsFolderId == null || jobsFolderId.length() == 0) return false;
            String job2DownloadFolderTD = getFolderIdInGoogleDrive(jobName, jobsFolderId);
            if (job2DownloadFolderTD == null || job2DownloadFolderTD.length() == 0) return false;
            return downloadFolderFromGoogleDrive(job2DownloadFolderTD, localFolder);
        }
        catch (java.io.IOException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (IllegalArgumentException ex_i) {
            ex_i.printStackTrace();
            return false;
        }
    }

    /**
     * Recreates the remote tree under localFolder, creating directories as needed. Each remote
     * name goes through resolveLocalChild, and a name that is empty or would land outside
     * localFolder is skipped and turns the result false. File downloads replace local files of the
     * same name and do not change the result, but an IOException from one ends the whole walk.
     */
    public boolean downloadFolderFromGoogleDrive(String foderId, java.io.File localFolder) throws java.io.IOException {
        if (!localFolder.exists()) {
            if (!localFolder.mkdirs()) return false;
        }

        java.util.List remoteContent = getFolderListLongInGoogleDrive(foderId);
        boolean result = true;
        for (int i = 0; i < remoteContent.size(); i++) {
            com.google.api.services.drive.model.File f = (com.google.api.services.drive.model.File) remoteContent.get(i);
            String remoteMimeType = f.getMimeType();
            boolean bIsFolder = false;
            if (remoteMimeType != null && remoteMimeType.equals("application/vnd.google-apps.folder"))  bIsFolder = true;
            java.io.File localChild = resolveLocalChild(localFolder, f.getName());
            if (localChild == null) {
                result = false;
                continue;
            }
            if (bIsFolder) {
                if (!downloadFolderFromGoogleDrive(f.getId(), localChild)) result = false;
            }
            else {
                downloadFile(f.getId(), localChild, null);
            }
        }

        return result;
    }

    // Resolves a remote name below the given local folder; returns null if it would lie outside it
    private static java.io.File resolveLocalChild(java.io.File base, String name) throws java.io.IOException {
        if (name == null || name.length() == 0) return null;
        java.io.File child = new java.io.File(base, name);
        // Canonical paths resolve "." and ".." segments, so a remote name such as "../other"
        // canonicalises outside base and is rejected.
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling like /data/job2 from passing as inside /data/job,
        // and makes a name of "." (which canonicalises to base itself) fail the check.
        if (!basePath.endsWith(java.io.File.separator)) basePath = basePath + java.io.File.separator;
        if (!child.getCanonicalPath().startsWith(basePath)) return null;
        return child;
    }

    /**
     * Any existing local file is removed first, then the request streams into the listener's
     * output stream; the listener closes that stream and calls processAfterDownload when the
     * downloader reports completion.
     */
    public void downloadFile(String googleDriveFileId, java.io.File localFile, ProcessAfterDownload processAfterDownload) throws java.io.IOException {
        if (localFile.exists()) com.eldenia.utils.FileFunctions.deleteFile(localFile);
        com.google.api.services.drive.Drive.Files.Get req = _Service.files().get(googleDriveFileId);
        DownloadToFileListener myListener = new DownloadToFileListener(localFile, processAfterDownload);
        com.google.api.client.googleapis.media.MediaHttpDownloader downloader = req.getMediaHttpDownloader();
        downloader.setProgressListener(myListener);
        req.executeMediaAndDownloadTo(myListener.getOutputStream());
    }

    /**
     * Ties one download to one local file: it opens the output stream up front and, on completion,
     * closes it and hands the file to the optional processor.
     */
    public class DownloadToFileListener implements com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener {
        public java.io.File _file;
        public java.io.OutputStream _outputStream;
        public ProcessAfterDownload _processor;

        public DownloadToFileListener(java.io.File file, ProcessAfterDownload processAfterDownload) {
            super();
            _file = file;
            try {
                // If the file can't be opened the stream stays null, so progressChanged does
                // nothing and no processor runs.
                _outputStream = com.eldenia.utils.FileFunctions.newFileOutputStream(_file);
            }
            catch(java.io.IOException ex) {
                _outputStream = null;
            }
            _processor = processAfterDownload;
        }

        public java.io.OutputStream getOutputStream() {
            return _outputStream;
        }

        @Override
        public void progressChanged(com.google.api.client.googleapis.media.MediaHttpDownloader downloader) throws java.io.IOException {
            // A null stream means either the open failed or completion was already handled, so the
            // processor runs at most once.
            if (_outputStream == null) return;
            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:
                    break;

                case MEDIA_COMPLETE:
                    // Closing before process() makes the processor read the fully written file.
                    _outputStream.close();
                    _outputStream = null;
                    if (_processor != null) _processor.process(_file);
                    break;
            }
        }
    }

    /**
     * Returns false for any exception during upload. The content type comes from the name's
     * extension, only the new item's id is requested back, and each call creates a new item even
     * if one with that name already exists.
     */
    public boolean uploadFileToGooleDrive(java.io.File localFile, String remoteFolderId) {
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName(localFile.getName());
        // Without a folder id the file lands in the Drive root.
        if (remoteFolderId != null && remoteFolderId.length() > 0)
            fileMetadata.setParents(java.util.Arrays.asList(remoteFolderId));

        String fileType = detectFileTypeByExtension(localFile);
        com.google.api.client.http.FileContent mediaContent = new com.google.api.client.http.FileContent(fileType, localFile);

        boolean result = true;

        try {
            com.google.api.services.drive.model.File file = _Service.files().create(fileMetadata, mediaContent)
                    .setFields("id")
                    .execute();
            System.out.println("File ID: " + file.getId());
        }
        catch(Exception exc) {
            exc.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Creates a folder even if one with the same name already exists; the find-or-create helpers
     * check first. A null or empty parentDir puts it at the root.
     */
    public String createFolderInGoogleDrive(String folderName, String parentDir) throws java.io.IOException {
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
        java.util.List parents = java.util.Arrays.asList(parentDir);
        meta.setName(folderName);
        if (parentDir != null && parentDir.length() > 0)
            meta.setParents(parents);
        // This MIME type makes Drive treat the item as a folder, and it is what the listing code
        // tests to tell folders from files.
        meta.setMimeType("application/vnd.google-apps.folder");

        com.google.api.services.drive.model.File file = _Service.files().create(meta)
                .setFields("id")
                .execute();

        System.out.println("Folder ID: " + file.getId());
        return file.getId();
    }

    // Escapes a value for use inside a quoted Drive query string
    private static String escapeQueryValue(String value) {
        if (value == null) return null;
        // Backslashes are doubled before quotes are escaped; in the other order the backslash just
        // added before a quote would be doubled too. Example: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Returns the id of the first non-trashed item with that name (folder or file) in parentDir,
     * or anywhere in Drive when parentDir is null or empty; null when nothing matches. Only the
     * first result page is read, which is enough to take the first match.
     */
    public String getFolderIdInGoogleDrive(String folderName, String parentDir) throws java.io.IOException {
        String result = null;

        com.google.api.services.drive.Drive.Files.List listFiles = _Service.files().list();
        listFiles.setFields("files(id,name)");
        if (parentDir != null && parentDir.length() > 0)
            listFiles.setQ("(name='" + escapeQueryValue(folderName) + "' and ('" + parentDir +"' in parents) and not trashed)");
        else
            listFiles.setQ("name='" + escapeQueryValue(folderName) +"' and not trashed");

        com.google.api.services.drive.model.FileList files = listFiles.execute();
        java.util.List<com.google.api.services.drive.model.File> filesList = files.getFiles();

        if (filesList != null && filesList.size() > 0) return filesList.get(0).getId();

        return result;
    }

    /**
     * Linear, exact, case-sensitive name match against a listing; returns the first hit or null.
     */
    public com.google.api.services.drive.model.File findFileInGoolgeDriveFolder(java.io.File fileSearched, java.util.List folder) {
        String lookForFileName = fileSearched.getName();

        for (int i = 0; i < folder.size(); i++) {
            com.google.api.services.drive.model.File f = (com.google.api.services.drive.model.File) folder.get(i);
            if (f.getName().equals(lookForFileName)) return f;
        }
        return null;
    }

    /**
     * Collects every non-trashed child of folderId across all result pages, fetching only id and
     * name.
     */
    public java.util.List getFolderListShortInGoogleDrive(String folderId) throws java.io.IOException {

        java.util.List result = new java.util.ArrayList();
        String pageToken = null;
        do{
            com.google.api.services.drive.model.FileList fileList = _Service.files().list()
                    .setQ("'"+folderId+"' in parents and not trashed")
                    .setFields("nextPageToken, files(id, name)")
                    .setPageToken(pageToken)
                    .execute();

            result.addAll(fileList.getFiles());
            pageToken = fileList.getNextPageToken();
        }while (pageToken != null);
        return result;
    }

    /**
     * Same paging as the short listing but also fetches mimeType, size and modifiedTime, which the
     * folder tests, the sync comparison and the job summary rely on.
     */
    public java.util.List getFolderListLongInGoogleDrive(String folderId) throws java.io.IOException {


        java.util.List result = new java.util.ArrayList();
        String pageToken = null;
        // Each page is requested with the previous response's token until none comes back; the
        // first request sends a null token.
        do{
            com.google.api.services.drive.model.FileList fileList = _Service.files().list()
                    .setQ("'"+folderId+"' in parents and not trashed")
                    .setFields("nextPageToken, files(id, name, mimeType, size, modifiedTime)")
                    .setPageToken(pageToken)
                    .execute();

            result.addAll(fileList.getFiles());
            pageToken = fileList.getNextPageToken();
        }while (pageToken != null);
        return result;
    }

    /**
     * Deletes each child item, recursing into subfolders; a failure is recorded in the result but
     * does not stop the remaining deletions.
     */
    public boolean deleteFolderInGoogleDrive(String folderFileId) throws java.io.IOException {

        java.util.List remoteContent = getFolderListLongInGoogleDrive(folderFileId);

        boolean result = true;

        for (int i = 0; i < remoteContent.size(); i++) {
            com.google.api.services.drive.model.File f = (com.google.api.services.drive.model.File)remoteContent.get(i);
            if (f.getMimeType() != null && f.getMimeType().equals("application/vnd.google-apps.folder")) {
                if (!deleteFolderInGoogleDrive(f.getId())) result = false;
            }
            else {
                if (!deleteFileInGoogleDrive(f.getId())) result = false;
            }
        }

        return result;
    }

    public boolean deleteFileInGoogleDrive(String remoteFiledId) {
        try {
            // Drive's delete removes the item permanently rather than trashing it; an error is
            // printed and reported as false.
            _Service.files().delete(remoteFiledId).execute();
        }
        catch (java.io.IOException ex) {
            System.out.println("An error occurred: " + ex);
            return false;
        }

        return true;
    }

    /**
     * Builds a summary from the job folder's files by name: the job database file gives size and
     * time, jobinfo.txt and boundary.txt are downloaded into temp files and parsed by processors
     * that fill gjbInfo, and a .jcs file's name gives cs. If several files match one rule, the
     * last one listed wins.
     */
    public GoogleDriveJobInfo getJobInfo(com.google.api.services.drive.model.File folderInfo) throws java.io.IOException {
        java.util.List remoteFiles = getFolderListLongInGoogleDrive(folderInfo.getId());

        GoogleDriveJobInfo gjbInfo = new GoogleDriveJobInfo();
        gjbInfo.name = folderInfo.getName();

        for (int i = 0; i < remoteFiles.size(); i++) {
            com.google.api.services.drive.model.File f = (com.google.api.services.drive.model.File)remoteFiles.get(i);
            String fName = f.getName();
            if (fName.endsWith(getJobDBExtension())) {
                // Size and modification time both come from the job database file; the time is
                // stored as a decimal string.
                gjbInfo.filesize = f.getSize();
                // modification time shifted by a fixed offset
                gjbInfo.filetime = "" + (f.getModifiedTime().getValue()-567993600L);
            }
            else if (fName.equals("jobinfo.txt")) {
                // Temp files go into the trash folder, and the processor deletes each one after
                // parsing it.
                java.io.File tempJobInfoFile = java.io.File.createTempFile("jobinfo", ".txt", com.eldenia.utils.FileFunctions.getTrashFolder());
                // The processor fills gjbInfo's comment and point counts once the download
                // completes.
                downloadFile(f.getId(), tempJobInfoFile, new ProcessJobInfoFile(gjbInfo));
            }
            else if (fName.equals("boundary.txt")) {
                java.io.File tempBoundaryFile = java.io.File.createTempFile("boundary", ".txt", com.eldenia.utils.FileFunctions.getTrashFolder());
                downloadFile(f.getId(), tempBoundaryFile, new ProcessBoundaryFile(gjbInfo));
            }
            else if (fName.endsWith(".jcs")) {
                // For example UTM.jcs gives cs = UTM; replace removes every ".jcs" in the name,
                // not just the suffix.
                gjbInfo.cs = fName.replace(".jcs", "");
            }
        }

        return gjbInfo;
    }

    /**
     * Callback that runs on a closed, fully written download file.
     */
    public interface ProcessAfterDownload {
        void process(java.io.File downloadedFile);
    }

    public class ProcessBoundaryFile implements ProcessAfterDownload {
        public GoogleDriveJobInfo _info;

        public ProcessBoundaryFile(GoogleDriveJobInfo gjbInfo) {
            _info = gjbInfo;
        }

        /**
         * Loads the boundary into the shared job info, then deletes the temp file; a missing file
         * leaves boundary unchanged.
         */
        public void process(java.io.File downloadedFile) {
            if (downloadedFile.exists()) {
                _info.boundary = com.eldenia.utils.map.BoundaryFile.loadBoundaryFromFile(downloadedFile);
                com.eldenia.utils.FileFunctions.deleteFile(downloadedFile);
            }
        }
    }

    public class ProcessJobInfoFile implements ProcessAfterDownload {
        public GoogleDriveJobInfo _info;

        public ProcessJobInfoFile(GoogleDriveJobInfo gjbInfo) {
            _info = gjbInfo;
        }

        /**
         * Reads the Jobs section; missing keys fall back to an empty comment and zero counts.
         */
        public void process(java.io.File downloadedFile) {
            if (downloadedFile.exists()) {
                com.eldenia.utils.IniFile jobInfo = new com.eldenia.utils.IniFile();
                jobInfo.readIniFile(downloadedFile);

                _info.comment = jobInfo.extractIniValue("Jobs", "JobComment", "");
                _info.numberOfSurveyPoints = jobInfo.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
                _info.numberOfDesignPoints = jobInfo.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
                _info.numberOfTSPoints = jobInfo.extractIniValueInt("Jobs", "numberOfTSPoints", 0);
                com.eldenia.utils.FileFunctions.deleteFile(downloadedFile);
            }
        }
    }

    /**
     * Single source of the job database suffix, used both to recognise that file in job folders
     * and to pick its upload content type.
     */
    public String getJobDBExtension() {
        return ".jmtjob";
    }

    public String detectFileTypeByExtension(java.io.File file) {
        String lowName = file.getName().toLowerCase();
        String contentType;
        if (lowName.endsWith(".txt")) {
            contentType = "text/txt";
        }
        else if (lowName.endsWith(".csv")) {
            contentType = "text/csv";
        }
        else if (lowName.endsWith(".jcs")) {
            contentType = "application/jcs";
        }
        else if (lowName.endsWith(".dxf")) {
            contentType = "text/dxf";
        }
        else if (lowName.endsWith(".xml")) {
            contentType = "application/xml";
        }
        else if (lowName.endsWith(".jpg") || lowName.endsWith(".jpeg")) {
            contentType = "image/jpeg";
        }
        else if (lowName.endsWith(".png")) {
            contentType = "image/png";
        }
        else if (lowName.endsWith(".jps")) {
            contentType = "application/binary";
        }
        else if (lowName.endsWith(getJobDBExtension()) || lowName.endsWith(getJobDBExtension()+"-journal")) {
            contentType = "application/x-sqlite3"; // sqlite database type
        }
        else {
            contentType = "*/*";
        }
        return contentType;
    }

}
