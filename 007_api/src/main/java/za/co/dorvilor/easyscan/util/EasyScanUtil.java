package za.co.dorvilor.easyscan.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Settings and file helpers: the document types from DocumentTypes.properties, the working folder
 * for scanned pages and temporary PDFs, the fonts directory used for text conversion, and the copy
 * of a finished PDF to its destination.
 */
public class EasyScanUtil
{
    private static String fontDirectory;

    public ArrayList<String> getImportDocumentTypes()
    {
        return getDocumentTypes("import.document.types");
    }

    public ArrayList<String> getExportDocumentTypes()
    {
        return getDocumentTypes("export.document.types");
    }

    private ArrayList<String> getDocumentTypes(String key)
    {
        ArrayList<String> types = new ArrayList<>();
        Properties properties = new Properties();
        try (InputStream in = EasyScanUtil.class.getResourceAsStream("DocumentTypes.properties")) {
            if (in == null) {
                throw new IOException("DocumentTypes.properties is missing");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String type : properties.getProperty(key, "").split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        return types;
    }

    /**
     * @return the folder EasyScan works in, "EasyScan" in the user's home, ending with a separator
     */
    public String getWorkingFolder()
    {
        File folder = new File(System.getProperty("user.home"), "EasyScan");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    public String getFontDirectory()
    {
        return fontDirectory;
    }

    public void setFontDirectory(String fontDirectory)
    {
        EasyScanUtil.fontDirectory = fontDirectory;
    }

    /**
     * Copies a file over the destination.
     * @return the destination file
     */
    public File writeFile(File source, File destination) throws IOException
    {
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return destination;
    }
}
