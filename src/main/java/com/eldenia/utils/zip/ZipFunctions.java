/*
 * Static helpers that pack files or whole folder trees into zip archives and unpack an archive
 * into a folder. Every archive builder opens a ZipOutputStream on the target file and sends each
 * file through addFileToZipArchive, with addDirToZipArchive recursing over folders to build
 * slash-separated entry names. Extraction renames the archive's top-level segment so it does not
 * clash with existing content, and writes an entry only if its canonical path stays inside the
 * output folder. Most exceptions are printed and swallowed, so callers see failures only through
 * return values.
 */
package com.eldenia.utils.zip;

import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

abstract public class ZipFunctions {

	
  /**
   * Recursively adds a file or folder, prefixing each entry name with its parent path; e.g. a
   * folder proj holding a/b.txt gives the entry proj/a/b.txt. Folders get no entry of their own,
   * so empty folders are not stored, and a null or missing file is ignored.
   */
  public static void addDirToZipArchive(ZipOutputStream zos, File fileToZip, String parrentDirectoryName) {
    if (fileToZip == null || !fileToZip.exists())  return;
    
    String zipEntryName = fileToZip.getName();
    if (parrentDirectoryName!=null && !parrentDirectoryName.isEmpty()) {
      zipEntryName = parrentDirectoryName + "/" + fileToZip.getName();
    }
    
    if (fileToZip.isDirectory()) {
      System.out.println("+" + zipEntryName);
      for (File file : FileFunctions.listFiles(fileToZip)) {
        addDirToZipArchive(zos, file, zipEntryName);
      }
    } else {
      addFileToZipArchive(zos, fileToZip, zipEntryName);
    }
  }
  
  /**
   * Copies one file into a new entry in 10 KB chunks. Returns true only when the entry was written
   * and closed and the input stream also closed without error; any other exception is printed and
   * gives false.
   */
  public static boolean addFileToZipArchive(ZipOutputStream zos, File fileToZip, String zipEntryName) {
    boolean result = false;
    InputStream fis = null;
    try {
      byte[] buffer = new byte[1024 * 10];
      fis = FileFunctions.newFileInputStream(fileToZip);
      zos.putNextEntry(new ZipEntry(zipEntryName));
      int length;
      while ((length = fis.read(buffer)) > 0) {
        zos.write(buffer, 0, length);
      }
      zos.closeEntry();
      result =  true;
    } catch (Exception ioe) {
      ioe.printStackTrace();
    }
    
    if (fis != null) {
      try {
        fis.close();
      } catch (IOException e) {
        return false;
      }
    }
    
    return result;
  }


  /**
   * Puts three files at the archive root under their own names; the given zip file is returned
   * whether or not writing succeeded.
   */
  public static File createZipForReport(File zipFile, File elxfile, File argFile, File pnezdFile) {
    try {
      OutputStream os = FileFunctions.newFileOutputStream(zipFile);
      ZipOutputStream zos = new ZipOutputStream(os);
      addFileToZipArchive(zos, elxfile, elxfile.getName());
      addFileToZipArchive(zos, argFile, argFile.getName());
      addFileToZipArchive(zos, pnezdFile, pnezdFile.getName());
      zos.close();
      os.close();
    } catch (Exception ioe) {
      ioe.printStackTrace();
    }
    return zipFile;
  }
  
  /**
   * Deletes and recreates the zip file, then adds each file flat at the root. Returns null if the
   * file could not be created; after that, the zip file is returned even when adding entries
   * failed.
   */
  public static File createZipWithFiles(File zipFile, File files[]) {
    FileFunctions.deleteFile(zipFile);
    boolean isFileCreated = false;
    try {
      isFileCreated = FileFunctions.createNewFile(zipFile);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    if (isFileCreated && zipFile.exists()) {
      try {
        OutputStream os = FileFunctions.newFileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(os);
        
        for (File f : files) {
          addFileToZipArchive(zos, f, f.getName());
        }
        
        zos.close();
        os.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return zipFile;
    }
    
    return null;
  }

  /**
   * The parent name is null, so the project folder's own name becomes the top-level prefix of
   * every entry.
   */
  public static File createZipWithProject(File zipFile, File projectFolder) {
  try {
    OutputStream os = FileFunctions.newFileOutputStream(zipFile);
    ZipOutputStream zos = new ZipOutputStream(os);
    
    addDirToZipArchive(zos, projectFolder, null);
    
    zos.flush();
    os.flush();
    zos.close();
    os.close();
  } catch (Exception ioe) {
    ioe.printStackTrace();
  }

  return zipFile;
}
  
  /**
   *
   * @param zipFile input zip file
   * @param outputFolder zip file output folder
   * @return name of the top level file(folder) as extracted from zipfile, or the output folder path
   *         if nothing was extracted; null on read error
   */
  public static String unZipIt(File zipFile, File outputFolder) {    
    // Opens the archive as a stream and leaves all extraction to the stream overload.
    try {
      InputStream is = FileFunctions.newFileInputStream(zipFile);
      return unZipIt(is, outputFolder);  
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Extracts every accepted entry, replacing the first path segment of each name with one
   * top-level name. Example: if out/data already exists and the archive holds data/a.txt, the file
   * goes to out/data_1/a.txt and data_1 is returned.
   */
  public static String unZipIt(InputStream is, File outputFolder) {
    byte[] buffer = new byte[1024];

    String unZippedFolderName = null;
    try {

      //create output directory if not exists
      if (!outputFolder.exists()) {
        outputFolder.mkdir();
      }

      //get the zip file content
      ZipInputStream zis = new ZipInputStream(is);
      //get the zipped file list entry
      ZipEntry ze = zis.getNextEntry();
      
      while (ze != null) {

        String fileName = ze.getName();
        
        // skip empty, hidden and macOS metadata entries
        if (fileName.length() == 0 || fileName.charAt(0) == '.' || (fileName.indexOf("/.") != -1) || (fileName.indexOf("__MACOSX") != -1) ) {
          ze = zis.getNextEntry();
          continue;
        }
        File newFile = new File(outputFolder, fileName);

        try {
        // The top-level name is fixed once, from the first entry that passes the filter; later
        // entries reuse it even if their own first segment differs.
        if (unZippedFolderName == null || unZippedFolderName.isEmpty()) {
          String baseName;
          if (fileName.indexOf("/")>=0)
            baseName = fileName.substring(0, fileName.indexOf("/"));
          else 
            baseName = fileName;

          // pick a top level name that does not exist yet in the output folder
          File topFile = new File(outputFolder, baseName);
          unZippedFolderName = baseName;
          int i = 0;
          while (topFile.exists()) {
            i++;
            unZippedFolderName = baseName + "_" + i;
            topFile = new File(outputFolder, unZippedFolderName);
          }
        }
          
        // Names without a slash are written unchanged at the output root.
        if (fileName.indexOf("/")>=0)
          fileName = unZippedFolderName + fileName.substring(fileName.indexOf("/"), fileName.length());
        newFile = new File(outputFolder, fileName);
        } catch (java.lang.StringIndexOutOfBoundsException e) {
          //do nothing
        }

        // Entries that would resolve outside the output folder, e.g. a/../../x, are skipped
        // without writing anything.
        if (!isInsideFolder(newFile, outputFolder)) {
          ze = zis.getNextEntry();
          continue;
        }
        
        try {
        // Files get their parent folders created first, while directory entries only create the
        // folder. An I/O failure on one entry is printed, and extraction moves on to the next.
        if(!ze.isDirectory()) {
          //create directories for sub directories in zip
          new File(newFile.getParent()).mkdirs();

          OutputStream fos = FileFunctions.newFileOutputStream(newFile);
          int len;
          while ((len = zis.read(buffer)) > 0) {
            fos.write(buffer, 0, len);
          }
          fos.close();
      } else {
        newFile.mkdirs();
      }
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
        ze = zis.getNextEntry();
      }

      zis.closeEntry();
      zis.close();

    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
    
    // With no accepted entries, the output folder path is returned in place of a top-level name.
    if (unZippedFolderName == null) return outputFolder.getPath();
    
    return unZippedFolderName;    
  }

  /**
   * Canonical paths resolve .. segments and links. The separator is appended before the prefix
   * test so that a sibling such as out2 does not match out. Any I/O error counts as outside.
   */
  private static boolean isInsideFolder(File file, File folder) {
    try {
      String base = folder.getCanonicalPath();
      String path = file.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.equals(base) || path.startsWith(prefix);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }
}
