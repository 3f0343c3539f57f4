/*
 * Keeps job folders in OneDrive under a root-level "javad/jobs" folder pair. It can upload a local
 * job folder, list remote jobs that are not present locally, download a job into a local folder,
 * and delete a job's contents. Authenticate must finish first: `_client` stays null until its
 * success callback runs, and several methods return false, null or "" while it is null.
 * getFolderListInOneDrive is the shared listing step and follows result paging. The job, folder
 * and file methods all build on it.
 */
package com.eldenia.onedrive;

import android.app.Activity;
import android.util.Log;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.map.BoundaryFile;
import com.microsoft.onedrive.apiexplorer.DefaultCallback;
import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.AccountType;
import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.generated.IBaseItemCollectionRequest;
import com.onedrive.sdk.generated.IBaseItemCollectionRequestBuilder;
import com.onedrive.sdk.http.IBaseCollectionPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class OneDrive {

    public final AtomicReference mClient = new AtomicReference();
    /**
     * Set only by the success callback in Authenticate; methods that check it treat null as not
     * logged in.
     */
    public IOneDriveClient _client;
    /**
     * Invoked once login ends: Do on success, Error on failure.
     */
    public DoAfterAuthentication _work;
    /**
     * Seeded by the constructor and read by adalAuthenticator's account info; replaced with the
     * session's values after a successful login.
     */
    public String _token;

    /**
     * Takes a previously saved session so getAccountInfo can report it before any new login.
     */
    public OneDrive(String token, String root, boolean isexpired, String account){
        _token = token;
        _root = root;
        _isExpired = isexpired;
        _account = account;
    }
    public String _root;
    public boolean _isExpired;
    public String _account;

    /**
     * Supplies the client id and the read/write and app-folder scopes requested at login.
     */
    public final MSAAuthenticator msaAuthenticator = new MSAAuthenticator() {
        @Override
        public String getClientId() {
            return "YOUR_MSA_CLIENT_ID";
        }

        @Override
        public String[] getScopes() {
            return new String[] { "onedrive.readwrite", "onedrive.appfolder" };
        }
    };

    /**
     * Reports account details built from this object's fields, so a stored token is exposed to the
     * SDK without a fresh sign-in.
     */
    public final ADALAuthenticator adalAuthenticator = new ADALAuthenticator() {
        @Override
        public String getClientId() {
            return "YOUR_ADAL_CLIENT_ID";
        }
        @Override
        public String getRedirectUrl() {
            return "https://localhost";
        }
        @Override
        public IAccountInfo getAccountInfo() {
            // Without a token there is no account to report, so null is returned.
            if (_token == null) return null;
            return new IAccountInfo() {
                @Override
                public String getAccessToken() {
                    return _token;
                }
                @Override
                public AccountType getAccountType() {
                    return AccountType.MicrosoftAccount;
                }
                @Override
                public String getServiceRoot() {
                    return _root;
                }
                @Override
                public boolean isExpired() {
                    // refresh below does nothing, so the expiry flag only changes when
                    // Authenticate's success callback overwrites it.
                    return _isExpired;
                }
                @Override
                public void refresh() {
                }
            };
        }
    };

    /**
     * Builds a config holding both authenticators and starts an asynchronous login. On success the
     * account token, root and expiry are copied into the fields, `_client` is set, and then
     * work.Do runs. Callers should wait for Do before calling the drive methods.
     */
    public void Authenticate(final Activity activity, DoAfterAuthentication work){
        _work = work;
        final IClientConfig clientConfig = DefaultClientConfig.createWithAuthenticators(msaAuthenticator, adalAuthenticator);
        DefaultCallback<IOneDriveClient> callback = new DefaultCallback<IOneDriveClient>(activity) {
            @Override
            public void success(final IOneDriveClient result) {
                IAccountInfo account = result.getAuthenticator().getAccountInfo();
                _token = account.getAccessToken();
                _root = account.getServiceRoot();
                _isExpired = account.isExpired();
                _client = result;
                if (_work != null) _work.Do();

            }

            @Override
            public void failure(ClientException error) {
                if (_work != null) _work.Error();
            }
        };
        new OneDriveClient.Builder()
                .fromConfig(clientConfig)
                .loginAndBuildClient(activity, callback);
    }

    /**
     * Returns the id of javad/jobs, creating either level if missing, or null when not logged in
     * or a level could not be found or created.
     */
    public String FindOrCreateJobsFolder(){
        Item folder = getJobsFolder();
        if (folder != null) return folder.id;
        return null;
    }
    /**
     * Linear scan comparing the local file name exactly (case-sensitive) with each item's name;
     * the first match wins and null means none.
     */
    public Item findFileInOneDriveFolder(File file, List items){
        String name = file.getName();
        for(Iterator it2 = items.iterator(); it2.hasNext(); ) {
            Item fileS = (Item)it2.next();
            if (fileS.name.equals(name)){
                return fileS;
            }
        }
        return null;
    }

    /**
     * A null parentid creates the folder directly under the drive root; returns the created item,
     * or null when the request throws.
     */
    public Item createFolderInOneDrive(String folderName, String parentid){
        try {
            Item newFolder = new Item();
            newFolder.name = folderName;
            newFolder.folder = new Folder();
            if (parentid != null)
                return _client.getDrive().getItems(parentid).getChildren().buildRequest().post(newFolder);
            else
                return _client.getDrive().getRoot().getChildren().buildRequest().post(newFolder);
        }catch (ClientException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns false when not logged in or when the delete request throws.
     */
    public boolean deleteFileInOneDrive(String id){    if (_client == null) return false;
        try {
            _client.getDrive().getItems(id).buildRequest().delete();
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Lists folderid's children. Entries with a null children field are skipped. Those whose first
     * children page is non-empty are handled recursively, and any other entry is deleted by id.
     * The result is false if any nested call or delete reported failure.
     */
    public boolean deleteFolderInOneDrive(String folderid){    boolean res = true;
        List list = getFolderListInOneDrive(folderid);
        Iterator i = list.iterator();
        while(i.hasNext()) {
            Item item = (Item)i.next();
            if(item.children == null) continue;
            if(item.children.getCurrentPage().size() > 0){
                if (!deleteFolderInOneDrive(item.id)) res = false;
            }else if(!deleteFileInOneDrive(item.id)) res = false;
        }
        return res;
    }
    /**
     * Resolves the jobs folder, then the job's folder by exact name; a null or empty id at either
     * step returns false before any delete.
     */
    public boolean deleteJobInOneDrive(String jobname){
        try {
            String id = FindOrCreateJobsFolder();
            if (id == null || id.length() == 0) return false;
            String jobfolderid = getFolderIdInOneDrive(jobname, id);
            if (jobfolderid == null || jobfolderid.length() == 0) return false;
            return deleteFolderInOneDrive(jobfolderid);
        } catch (ClientException e) {
            return false;
        }
    }
    /**
     * Any existing local file is removed first. The content stream is then copied in 10000-byte
     * chunks, and both streams are closed on the success and error paths. Client or IO errors
     * return false.
     */
    public boolean downloadFile(String id, File file) {
        if (file.exists()){
            FileFunctions.deleteFile(file);
        }
        if (_client == null) return false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try{// Get file
            inputStream = _client.getDrive().getItems(id).getContent().buildRequest().get();
            outputStream = FileFunctions.newFileOutputStream(file);
            int nRead;
            byte[] data = new byte[10000];
            while(inputStream.available() > 0) {
                nRead = inputStream.read(data);
                outputStream.write(data, 0, nRead);
            }
        }catch(ClientException | IOException e){
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Mirrors a remote folder into a local one, creating local directories as needed. Subfolders
     * (items with a folder facet) recurse and other items are downloaded. A failure on any child
     * makes the result false but does not stop the remaining children.
     */
    public boolean downloadFolderFromOneDrive(String folderid, File folder) {
        boolean res = true;
        if (!folder.exists()) if (!folder.mkdirs()) return false;
        List list = getFolderListInOneDrive(folderid);
        Iterator i = list.iterator();
        while(i.hasNext()) {
            Item item = (Item)i.next();
            File target = new File(folder, item.name);
            // For local folder /a/job and item name "../x", the canonical target /a/x does not
            // start with "/a/job/", so the item is skipped and the result becomes false.
            if (!isInsideFolder(folder, target)) {
                res = false;
                continue;
            }
            if (item.folder != null){
                if (!downloadFolderFromOneDrive(item.id, target)) res = false;
            }else{
                if (!downloadFile(item.id, target)) res = false;
            }
        }
        return res;
    }
    /**
     * Any exception from the lookup or download is caught here and reported as false.
     */
    public boolean downloadJobFromOneDrive(String jobname, File folder) {
        try {
            String id = FindOrCreateJobsFolder();
            if (id == null || id.length() == 0) return false;
            String jobfolderid = getFolderIdInOneDrive(jobname, id);
            if (jobfolderid == null || jobfolderid.length() == 0) return false;
            return downloadFolderFromOneDrive(jobfolderid, folder);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns info only for remote jobs whose first children page is non-empty and whose name is
     * not in localExistingJobs (exact match). On a missing jobs folder or any exception, the list
     * built so far is returned, which may be empty.
     */
    public ArrayList enumerateOneDriveJobs(List localExistingJobs){
        ArrayList infolist = new ArrayList();
        try {
            String id = FindOrCreateJobsFolder();
            if (id == null || id.length() == 0) return infolist;
            List list = getFolderListInOneDrive(id);
            Iterator i = list.iterator();
            while (i.hasNext()) {
                Item item = (Item) i.next();
                if (item.children == null) continue;
                if (item.children.getCurrentPage().size() > 0) {
                    boolean localExist = false;
                    for (Iterator it2 = localExistingJobs.iterator(); it2.hasNext(); ) {
                        String jobname = (String) it2.next();
                        if (jobname.equals(item.name)) {
                            localExist = true;
                            break;
                        }
                    }
                    if (!localExist) {
                        infolist.add(getJobInfo(item));
                    }
                }
            }
        } catch (ClientException e) {
        }catch (Exception e) {
            e.printStackTrace();
        }
        return infolist;
    }
    /**
     * Returns the id of the first child named folderName, or "" when not logged in or nothing
     * matches, so callers test for both null and empty.
     */
    public String getFolderIdInOneDrive(String folderName, String parentid) {
        if (_client == null) return "";
        List folderList = getFolderListInOneDrive(parentid);
        for (Iterator it2 = folderList.iterator(); it2.hasNext(); ) {
            Item folder = (Item)it2.next();
            if (folder.name.equals(folderName)) return folder.id;
        }
        return "";
    }
    /**
     * A null or empty parentId lists the drive root. Pages are appended until there is no
     * next-page builder, no request, no page, or an empty page. Returns null when not logged in or
     * when the first request throws; a ClientException from a later page is not caught here and
     * reaches the caller.
     */
    public List getFolderListInOneDrive(String parentId) {
        if (_client == null) return null;
        IBaseCollectionPage objects;
        try {
            if (parentId != null && parentId.length() > 0)
                objects = _client.getDrive().getItems(parentId).getChildren().buildRequest().get();
            else
                objects = _client.getDrive().getRoot().getChildren().buildRequest().get();
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
        ArrayList result = new ArrayList();

        while (objects != null) {
            List items = objects.getCurrentPage();
            // An empty page ends the walk even if the page offers a next-page link.
            if (items.size() == 0) break;
            for (Iterator it2 = items.iterator(); it2.hasNext();) {
                result.add((Item)it2.next());
            }
            IBaseItemCollectionRequestBuilder obj;
            obj = (IBaseItemCollectionRequestBuilder) objects.getNextPage();
            if (obj == null) break;
            IBaseItemCollectionRequest builder = obj.buildRequest();
            if (builder == null) break;
            IBaseCollectionPage nextPageObjects = builder.get();
            if (nextPageObjects == null) break;
            objects = nextPageObjects;
        }
        return result;
    }
    /**
     * Subtracted from the job database's modification time in getJobInfo.
     */
    final static long GoogleiPhoneTimeBias = 567993600L;
    /**
     * Suffix identifying a job's database file inside its folder.
     */
    public String getJobDBExtension(){
        return ".jmtjob";
    }
    /**
     * Lists the job folder and fills one info object. The database file gives size and time,
     * jobinfo.txt is parsed as INI (section "Jobs"), boundary.txt is loaded as a boundary, and a
     * .jcs name gives cs. The two text files are downloaded to the trash folder and deleted after
     * parsing. Other branches continue before the delete, so they never touch a file.
     */
    public OneDriveJobInfo getJobInfo(Item item) {
        if (_client == null) return null;
        try {
            File file;
            List folderList = getFolderListInOneDrive(item.id);
            Iterator i = folderList.iterator();
            OneDriveJobInfo info = new OneDriveJobInfo();
            info.name = item.name;
            while (i.hasNext()){
                Item jobitem = (Item)i.next();
                if (jobitem.name.endsWith(getJobDBExtension())){
                    info.filesize = jobitem.size;
                    // Milliseconds since epoch minus the bias, as a string; a time of
                    // 1,000,000,000,000 ms gives "999432006400".
                    info.filetime = "" + (jobitem.lastModifiedDateTime.getTime().getTime() - GoogleiPhoneTimeBias);
                    continue;
                }else if (jobitem.name.equals("jobinfo.txt")){
                    file = readOneDriveFile(jobitem);
                    if (file == null || !file.exists()) continue;
                    IniFile ini = new IniFile();
                    ini.readIniFile(file);
                    // Missing keys fall back to "" for the comment and 0 for each point count.
                    info.comment = ini.extractIniValue("Jobs", "JobComment", "");
                    info.numberOfSurveyPoints = ini.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
                    info.numberOfDesignPoints = ini.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
                    info.numberOfTSPoints = ini.extractIniValueInt("Jobs", "numberOfTSPoints", 0);
                }else if (jobitem.name.equals("boundary.txt")){
                    file = readOneDriveFile(jobitem);
                    if (file == null || !file.exists()) continue;
                    info.boundary = BoundaryFile.loadBoundaryFromFile(file);
                }else{
                    if (jobitem.name.endsWith(".jcs")){
                        // Strips every ".jcs" occurrence, so "grid.jcs" yields "grid".
                        info.cs = jobitem.name.replace(".jcs", "");
                    }
                    continue;
                }
                // remove the temporary downloaded copy
                FileFunctions.deleteFile(file);
            }
            return info;
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Looks up or creates "javad" under the root, then "jobs" inside it; null if either step
     * fails.
     */
    public Item getJobsFolder() {
        if (_client == null) return null;
        Item folder = findOrCreateSubFolder(null, "javad");
        if (folder == null) return null;
        return findOrCreateSubFolder(folder.id, "jobs");
    }
    /**
     * Files larger than 10 GiB (10,737,418,240 bytes) yield an empty array. Otherwise the whole
     * file is read into memory in 4096-byte pieces until read returns -1.
     */
    public byte[] readFile(File file) throws IOException {
        if (file.length() > 10L*1024L*1024L*1024L){
            return new byte[0];
        }
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream outputStream =null;
        InputStream inputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            inputStream = FileFunctions.newFileInputStream(file);
            int len;
            while ((len = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, len);
            }
        }
        finally {
            // we always close the stream
            if (outputStream != null) try{ outputStream.close(); }catch (IOException e){}
            if (inputStream != null) try { inputStream.close(); }catch (IOException e) {}
        }
        return outputStream.toByteArray();
    }
    /**
     * Downloads an item into the trash folder under its own name and returns that file. Returns
     * null if the name would resolve outside that folder or the download fails; in the latter case
     * any partial file is removed.
     */
    public File readOneDriveFile(Item item){
        File file = new File(FileFunctions.getTrashFolder(),item.name);
        if (!isInsideFolder(new File(String.valueOf(FileFunctions.getTrashFolder())), file)) {
            return null;
        }
        if (file.exists()){
            FileFunctions.deleteFile(file);
        }
        if (downloadFile(item.id, file)){
            return file;
        }
        if (file.exists()){
            FileFunctions.deleteFile(file);
        }
        return null;
    }
    /**
     * Finds the remote entry named like the local folder under parentid. If its first children
     * page is non-empty it is reused and its items listed. Otherwise it is deleted and recreated,
     * and an absent entry is simply created. Remote items not matching a local file by name, size
     * and modified time are deleted, subfolders recurse, and local files with no remaining remote
     * match are uploaded. Error texts go to messages.
     */
    public boolean syncFolderToOneDrive(File folder, String parentid, ArrayList messages) {
        if (!folder.exists() && !folder.isDirectory()) {
            messages.add(folder.getPath() + " doesn't exist or is not folder!");
            return false;
        }
        boolean res = true;
        List itemList = new ArrayList();
        String folderid;
        Item folderItem = null;

        // find folder in drive. It deletes if it's a file and creates a new folder
        List list = getFolderListInOneDrive(parentid);
        Item item = findFileInOneDriveFolder(folder, list);
        if (item != null) {
            if (item.children.getCurrentPage().size() > 0){
                folderItem  = item;
                folderid = item.id;
                itemList = getFolderListInOneDrive(folderid);
            }else{
                if (!deleteFileInOneDrive(item.id)) {
                    messages.add("Can't delete fodler " + folder.getPath() + " in OneDrive!");
                    return false;
                }else{
                    folderItem = createFolderInOneDrive(folder.getName(),parentid);
                    folderid = folderItem.id;
                }
            }
        }else{
            folderItem = createFolderInOneDrive(folder.getName(),parentid);
            folderid = folderItem.id;
        }
        File[] folderContent = FileFunctions.listFiles(folder);

        // After a successful delete the item is dropped and i is decremented; removing index 2
        // shifts the next item to 2, and i-- then i++ visits it.
        for (int i = 0 ; i < itemList.size() ; i++){
            item = (Item)itemList.get(i);
            if (folderItem.children.getCurrentPage().size() > 0){
                continue;
            }
            String itemname = item.name;
            boolean found = false;
            for (File fileentry : folderContent) {
                if (!fileentry.getName().equals(itemname)) continue;
                found = true;
                // A same-named local file counts as unchanged only when both its byte length and
                // its millisecond modified time equal the remote item's.
                if (fileentry.length() != item.size || fileentry.lastModified() != item.lastModifiedDateTime.getTime().getTime()) found = false;
                break;
            }
            if (!found){
                if (deleteFileInOneDrive(item.id)){
                    itemList.remove(i);
                    i--;
                }else{
                    messages.add("Can't delete file " + item.name + "(id=" + item.id + ") in OneDrive!");
                }
            }
        }

        for (File file : folderContent) {
            if (file.isDirectory()) {
                // The result of a subfolder sync is not added to res; its problems appear only in
                // messages.
                syncFolderToOneDrive(file, folderid, messages);
            } else {
                // Remote items still in itemList are treated as current, so only files without a
                // same-named survivor are uploaded.
                if (findFileInOneDriveFolder(file, itemList) == null) {
                    boolean result = uploadFileToOneDrive(file, folderid);
                    if (result == false) {
                        res = false;
                        messages.add("Can't upload file " + file.getPath() + " to GoogleDrive!");
                    }
                }
            }
        }
        return res;
    }
    /**
     * Uploads the folder into the jobs folder; the collected messages are discarded and only the
     * boolean result is returned.
     */
    public boolean syncJobToOneDrive(File folder){
        if (folder == null || !folder.exists()) return false;
        try {
            String id = FindOrCreateJobsFolder();
            if (id == null || id.length() == 0) return false;
            ArrayList messages = new ArrayList();
            return syncFolderToOneDrive(folder, id, messages);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Reads the whole file into memory and puts it as the content of the child named after the
     * file in folderid. The callback methods are empty, so true means only that the put call
     * returned without throwing.
     */
    public boolean uploadFileToOneDrive(File file, String folderid){
        if (_client == null) return false;
        try {
            byte[] contents = readFile(file);

            _client.getDrive().getItems(folderid).getChildren().byId(file.getName()).getContent().buildRequest().put(contents, new IProgressCallback<Item>() {
                @Override
                public void success(final Item item) {
                }

                @Override
                public void failure(ClientException ex) {
                }

                @Override
                public void progress(long current, long max) {

                }
            });
        } catch (ClientException e) {
            e.printStackTrace();
            return false;
        }catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            Log.e(getClass().getSimpleName(), e.toString());
            return false;
        }
        return true;
    }
    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * appended to the base stops /a/jobX from counting as inside /a/job; an IO error counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Returns the first child with exactly this name, or creates one under parentid (the root when
     * null); null when not logged in.
     */
    public Item findOrCreateSubFolder(String parentid, String foldername){
        if (_client == null) return null;
        Item folder;
        List list = getFolderListInOneDrive(parentid);
        for (Iterator it2 = list.iterator(); it2.hasNext(); ) {
            folder = (Item)it2.next();
            if (folder.name.equals(foldername)) {
                return folder;
            }
        }
        return createFolderInOneDrive(foldername,parentid);
    }

}
