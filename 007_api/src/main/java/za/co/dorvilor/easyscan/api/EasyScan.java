package za.co.dorvilor.easyscan.api;

import SK.gnome.morena.MorenaImage;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import za.co.dorvilor.easyscan.bean.DocSettings;
import za.co.dorvilor.easyscan.bean.InvocationBean;
import za.co.dorvilor.easyscan.exception.EasyScanException;
import za.co.dorvilor.easyscan.util.EasyScanUtil;
import za.co.dorvilor.easyscan.util.EasyScanVars;
import za.co.dorvilor.easyscan.worker.UploadWorker;

/**
 * Entry point for scanning pages from a TWAIN source or converting an existing file into a PDF
 * tagged with a known document type, usable as a library or from the command line.
 */
public class EasyScan
{

    /**
     * One converter and helper per instance, shared by all calls on it.
     */
    private final UploadWorker uploadWorker = new UploadWorker();
    private final EasyScanUtil easyScanUtil = new EasyScanUtil();
    
    public ArrayList<String> getImportDocumentTypes()
    {
        return easyScanUtil.getImportDocumentTypes();
    }

    public ArrayList<String> getExportDocumentTypes()
    {
        return easyScanUtil.getExportDocumentTypes();
    }

    public String getReleaseVersion()
    {
        return EasyScanVars.EASYSCAN_VERSION;
    }

    /**
     * Scans and document and does the conversion to PDF, with default settings
     * @param The  location specifies the 1st location for PDF, as well as any documents which may be stored
     * @param The  twainSource specifies which twain source to use.
     * @param The  metadata is a string property which is inserted into the documents metadata
     * @return Returns the final location of the file 
     * @throws TwainException
     * @throws IOException
     * @throws Exception
     */
    public String scanAndConvertToPDF(String location, String twainSource, String metadata) throws TwainException, IOException,Exception 
	{
        String hasScanned = null;
        TwainSource source = null;

        try {
            boolean hasSource = false;
            //Ensure that the document type is valid
            if (!getExportDocumentTypes().contains(metadata) && !getImportDocumentTypes().contains(metadata)) {
                throw new EasyScanException("Unknown document type");
            }

            // A null or empty source name falls back to the default source.
            if (twainSource != null && !twainSource.equalsIgnoreCase("")) {
                TwainSource[] sources = TwainManager.listSources();

                for (TwainSource value : sources) {
                    String sourceName = value.toString();
                    // A source matches only on its whole name, ignoring case; the first match in
                    // listed order is used.
                    if (sourceName.equalsIgnoreCase(twainSource)) {
                        source = value;
                        hasSource = true;
                        break;
                    }
                }

                if (!hasSource) {
                    throw new EasyScanException("Unable to locate the source as specified in parameter : " + twainSource);
                }
            } else {
                source = TwainManager.selectSource(TwainManager.getDefaultSource());
            }
            //Get the parent folder of the location
            File lcoationFile = new File(location);

            // With no source nothing is scanned and null is returned.
            if (source != null) {
                source.setVisible(false);
                source.setFeederEnabled(true); //Set the scanner to use the auto-feeder
                source.setAutoFeed(true); // Enable multi-page scan
                source.setBitDepthReduction(0);//1 will make it B/W
                source.setCompression(1); //0 for none and 1 for compressed

                ArrayList<String> fileNames = new ArrayList<>();
                String tempFileName = null;
                BufferedImage bimg;
                Image image;
                MorenaImage morenaImage;
                int count = 0;

                // The first page is always acquired before the feeder is asked whether more
                // remain.
                do {
                    morenaImage = new MorenaImage(source);
                    image = Toolkit.getDefaultToolkit().createImage(morenaImage);
                    // Redrawing into a TYPE_INT_RGB buffer drops any alpha channel, giving the
                    // ImageIO JPEG writer a form it can encode.
                    bimg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
                    bimg.createGraphics().drawImage(image, 0, 0, null);
                    // Page files are named ES0.jpg, ES1.jpg and so on in scan order beside the
                    // target; the count restarts at 0 on every call, so an earlier scan's pages in
                    // the same folder are overwritten.
                    tempFileName = lcoationFile.getAbsoluteFile().getParent() + File.separator + "ES" + count + ".jpg";
                    fileNames.add(tempFileName);
                    ImageIO.write(bimg, "jpg", new File(tempFileName));
                    bimg.flush();
                    bimg = null;
                    image.flush();
                    image = null;
                    count++;
                } while (source.hasMoreImages());

                //New file location inside parent folder with pdf extension added
                File diffLocation = new File(lcoationFile.getParent() + File.separator + lcoationFile.getName() + ".pdf");
                //Do the conversion here (register pdf)
                File pdfFile = uploadWorker.convertPDF("jpg", null, diffLocation.getName(), null, fileNames, metadata);

                // The returned path comes from writeFile, aimed at the location's own name in its
                // parent folder; with a location "C:\out\scan" the target is named "scan" with no
                // ".pdf" added.
                hasScanned = easyScanUtil.writeFile(pdfFile, new File(lcoationFile.getAbsoluteFile().getParent(), File.separator + lcoationFile.getName())).getAbsolutePath();

                if (diffLocation.exists()) {
                    diffLocation.delete();
                }

                // The converter's temporary PDF is removed once it has been copied to the target.
                if (pdfFile != null && pdfFile.exists()) {
                    pdfFile.delete();
                }

            }

        } finally {
            // TWAIN is closed on every exit, including when the document type is rejected before
            // any source is opened.
            TwainManager.close();
        }
        return hasScanned;
    }

    /**
     * Scans and document and does the conversion to PDF, allowing the user to 
     * set the DPI, MODE(0=BW,2=Colour), ORIENTATION(0=PORTRAIT,3=LANDSCAPE)
     * @param location specifies the 1st location for PDF, as well as any documents which may be stored
     * @param settings The DocSettings contains all the default values
     * @param twainSource specifies which twain source to use.
     * @param metaDataDocumentType is string property which is inserted into the document metadata
     * @return Returns the final location of the file 
     * @throws TwainException
     * @throws IOException
     * @throws Exception
     */
    public String  scanAndConvertToPDF(String location, DocSettings settings, String twainSource, String metaDataDocumentType) throws TwainException, IOException,Exception 
	{

        String hasScanned = null;
        File pdfFile = null;
        TwainSource source = null;
        
        try {
            boolean hasSource = false;
            //Ensure that the document type is valid
            if (!getExportDocumentTypes().contains(metaDataDocumentType) && !getImportDocumentTypes().contains(metaDataDocumentType)) {
                throw new EasyScanException("Unknown document type");
            }

            if (twainSource != null && !twainSource.equalsIgnoreCase("")){ 
                TwainSource[] sources = TwainManager.listSources();
                for (TwainSource value : sources){
                    String sourceName = value.toString();
                    // Unlike the other overload, a source matches here when its name contains the
                    // given text, case-sensitively, and the first match in listed order wins;
                    // "Canon" would pick "Canon LiDE 220".
                    if (sourceName.contains(twainSource)){
                        source = value;
                        hasSource = true;
                        break;
                    }
                }
                if (!hasSource){
                    throw new EasyScanException("Unable to locate the source as specified in parameter : " + twainSource);
                }
            }
            else {
                source = TwainManager.selectSource(TwainManager.getDefaultSource());
            }
            //Get the parent folder of the location
            File lcoationFile = new File(location);

            if (source != null){
                source.setVisible(false);
                source.setFeederEnabled(true); //Set the scanner to use the auto-feeder
                source.setAutoFeed(true); // Enable multi-page scan
                source.setBitDepthReduction(0);//1 will make it B/W
                source.setCompression(1); //0 for none and 1 for compressed

                //Set the settings which the user has requested
                double dpi = 150.0;
                if (settings != null) {
                    if(settings.getResolution() != 0) //User has specified his own dpi settings
                    {
                        dpi = settings.getResolution();
                    }
                    
                    // Only the exact, case-sensitive "BW" gives pixel type 0; null or any other
                    // value gives 2, which the Javadoc names colour.
                    if(settings.getColorSettings() != null && settings.getColorSettings().equals("BW"))
                    {
                        source.setPixelType(0); 
                    }
                    else
                    {
                        source.setPixelType(2); 
                    }

                    if(settings.getOrientation() != null && settings.getOrientation().equals("LANDSCAPE")) 
                    {
                        source.setOrientation(3);
                    }
                    else
                    {
                        source.setOrientation(0);
                    }
                    
                        
                    // Feeder, resolution and compression are applied again after pixel type and
                    // orientation, and the resolution only on this path.
                    source.setVisible(false);
                    source.setFeederEnabled(true); //Set the scanner to use the auto-feeder
                    source.setResolution(dpi);        
                    source.setAutoFeed(true); // Enable multi-page scan
                    source.setBitDepthReduction(0);//1 will make it B/W
                    source.setCompression(1); //0 for none and 1 for compressed
                }
               
                ArrayList<String> fileNames = new ArrayList<>();
                String tempFileName = null;
                BufferedImage bimg;
                Image image;
                MorenaImage morenaImage;
                int count = 0;

                do {
                    morenaImage = new MorenaImage(source);
                    image = Toolkit.getDefaultToolkit().createImage(morenaImage);
                    bimg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
                    bimg.createGraphics().drawImage(image, 0, 0, null);
                    // The working folder is joined by plain concatenation, so it must end with a
                    // separator; pages go there, not beside the output file.
                    tempFileName = new EasyScanUtil().getWorkingFolder() + "ES"+ count + ".jpg";
                    fileNames.add(tempFileName);
                    ImageIO.write(bimg, "jpg", new File(tempFileName));
                    bimg.flush();
                    bimg = null;
                    image.flush();
                    image = null;
                    count++;
                } while (source.hasMoreImages());

                //New file location inside parent folder with pdf extension added
                File diffLocation = new File(lcoationFile.getParent() + File.separator + "EasyScanOutput.pdf");
                //Do the conversion here (register pdf)
                pdfFile = uploadWorker.convertPDF("jpg", null, diffLocation.getName(), null, fileNames, metaDataDocumentType);

                hasScanned = easyScanUtil.writeFile(pdfFile,new File(lcoationFile.getAbsoluteFile().getParent(), File.separator + lcoationFile.getName())).getAbsolutePath();
                
                if (diffLocation != null && diffLocation.exists()){
                    diffLocation.delete();
                }
                if (pdfFile != null && pdfFile.exists()){
                    pdfFile.delete();
                }
            }
            
        }
        finally{
            TwainManager.close();
        }
        return hasScanned;
    }

    /**
     * Converts a document only to pdf. This method allows the user to
     * specify the fonts directory.
     * @param fileLocation is location of the file to be converted
     * @param destinationFile is the final copy of the PDF
     * @param metaData is string property which is inserted into the document metadata
     * @param fontsDirectory is the directory where the fonts lib is located
     * @return Returns the final location of the file
     * @throws Exception 
     */
   public  String uploadAndConvertToPDF(String fileLocation, String destinationFile, String metaData, String fontsDirectory) throws Exception 
	{
        FileInputStream fileInputStream = null;
        String hasConverted;
        try 
		{
            //Ensure that the document type is valid
            if (!getExportDocumentTypes().contains(metaData) && !getImportDocumentTypes().contains(metaData)){
                throw new EasyScanException("Unknown document type");
            }
            easyScanUtil.setFontDirectory(fontsDirectory);
            ArrayList<String> fileNames = new ArrayList<>();
            fileNames.add(fileLocation);
            File locationFile = new File(fileLocation);
            String fileName = locationFile.getName();
            // The extension is taken after the last dot; "report.final.docx" gives "docx", and a
            // name with no dot gives the whole name.
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
            File pdf = uploadWorker.convertPDF(ext, (fileInputStream = new FileInputStream(fileLocation)), new File(locationFile.getParent() + File.separator + fileName + ".pdf").getName(), fileLocation, fileNames, metaData);
            // The base name is cut at the first dot, so "report.final.docx" has a default output
            // of "report.pdf".
            int index = fileName.indexOf(".");
            if (index >= 0) {
                fileName = fileName.substring(0, index);
            }
            File diffLocation;
            if (destinationFile != null) { //Check if the caller specified a new destination path.
                diffLocation = new File(destinationFile);
                //Ensure that the parent folder exists
                if (diffLocation.getParentFile() != null && !diffLocation.getParentFile().exists()) {
                    diffLocation.getParentFile().mkdirs();
                }
            } else {
                diffLocation = new File(locationFile.getAbsoluteFile().getParent() + File.separator + fileName + ".pdf");
            }

            if (pdf != null && pdf.exists()){
                hasConverted = easyScanUtil.writeFile(pdf, diffLocation).getAbsolutePath();
                // The converted file is deleted only when writeFile put the result at another
                // path, compared ignoring case; if the result is the converted file itself, it is
                // kept.
                if (!hasConverted.equalsIgnoreCase(pdf.getAbsolutePath())){
                    pdf.delete();
                }
            }
            else{
                // A missing converted file gets exactly one more attempt with a fresh input
                // stream; a second failure throws.
                System.out.println("Retrying write operation...");
                //Try the conversion one more time
                fileInputStream.close();
                pdf = uploadWorker.convertPDF(ext, (fileInputStream = new FileInputStream(fileLocation)), new File(locationFile.getParent() + File.separator + fileName + ".pdf").getName(), fileLocation, fileNames, metaData);

                if (pdf != null && pdf.exists()){
                    hasConverted = easyScanUtil.writeFile(pdf, diffLocation).getAbsolutePath();
                    if (!hasConverted.equalsIgnoreCase(pdf.getAbsolutePath())){
                        pdf.delete();
                    }
                }
                else{
                    throw new EasyScanException("Temporary converted PDF could not be found, please try again");
                }
            }
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return hasConverted; 
    }
    
	public static void main (String[] arguments) throws Exception{
        String hasScanned;
        try{

            if (arguments[0] == null){
                throw new EasyScanException("No operation supplied");
            }

            EasyScan easyScan = new EasyScan();
            //Set the invocation bean to inform the rest of the program that the call
            //was from the command line
            InvocationBean bean = InvocationBean.getInstance();
            // Mark command-line use before any operation runs, so later code can tell how it was
            // invoked.
            bean.setInvokedViaCommandLine(true);
			// For releaseVersion the result stays empty, so "hasScanned = " is printed after the
			// version.
			hasScanned = "" ;
			if (arguments[0].equalsIgnoreCase("scanAndConvert")){
				hasScanned = easyScan.scanAndConvertToPDF(arguments[1],arguments[2],arguments[3]);
			}else if (arguments[0].equalsIgnoreCase("convert")){
                hasScanned = easyScan.uploadAndConvertToPDF(arguments[1],arguments[2],arguments[3],arguments[4]);
			}else if (arguments[0].equalsIgnoreCase("customScanAndConvert")){
            // Only the resolution is set, so colour and orientation stay null and the scan runs in
            // colour and portrait.
            DocSettings docSettings = new DocSettings();
            // A non-numeric DPI throws NumberFormatException, which the handler below does not
            // catch.
            docSettings.setResolution(Integer.parseInt(arguments[2]));
            hasScanned = easyScan.scanAndConvertToPDF(arguments[1], docSettings, arguments[3], arguments[4]);
			}else if (arguments[0].equalsIgnoreCase("releaseVersion")){
                System.out.println(EasyScanVars.EASYSCAN_VERSION);
			}else{
                throw new EasyScanException("Incorrect operation supplied. First argument must be 'scanAndConvert','convert','customScanAndConvert' or 'releaseVersion'");
			}
			System.out.println("hasScanned = " + hasScanned);
        }catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException){
            if (arguments[0].equalsIgnoreCase("scanAndConvert")){
                throw new EasyScanException("\nOperation 'scanAndConvert' requires the first argument to be the location of where the pdf will to stored\n" +
                                            "Operation 'scanAndConvert' requires the second argument to be the the twain source you wish to use\n" +
                                            "Operation 'scanAndConvert' requires the third argument to be the metadata tag to be inserted into the pdf");
            }
            if (arguments[0].equalsIgnoreCase("convert")){
                throw new EasyScanException("\nOperation 'convert' requires the first argument to be the location of where the file to be converted is\n" +
                                            "Operation 'convert' requires the second argument to be the location of where the pdf will be stored\n" +
                                            "Operation 'convert' requires the third argument to be the metadata tag to be inserted into the pdf\n" +
                                            "Operation 'convert' requires a fourth argument to be the fonts directory");
            }
            if (arguments[0].equalsIgnoreCase("customScanAndConvert")){
                throw new EasyScanException("\nOperation 'customScanAndConvert' requires the first argument to be the location of where the pdf will be stored\n" +
                                            "Operation 'customScanAndConvert' requires the second argument to be the printer DPI setting\n" +
                                            "Operation 'customScanAndConvert' requires the third argument to be the twain source you wish to use\n" +
                                            "Operation 'customScanAndConvert' requires the fourth argument to be the metadata tag to be inserted into the pdf");
            }
        }
    }
}
