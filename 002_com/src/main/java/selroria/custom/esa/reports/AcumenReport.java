/*
 * Builds a three-sheet Excel 97 (.xls) workbook from CSV resources and returns it to the browser
 * as a file download. runReport calls createAcumentReport, which calls addSheetFromCsv once per
 * sheet. It then writes the workbook to output.xls in the working directory, serializes it again
 * into memory, and stores a complete raw HTTP response under the RAW key of request.mCurrent. The
 * other ReportAction hooks are empty, so the report takes no parameters.
 */
package selroria.custom.esa.reports;

import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ReportAction;
import com.other.ReportStruct;
import com.other.Request;
import com.other.WriteWorker;
import com.other.ZipReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class AcumenReport implements ReportAction {
	
	@Override
	public void populateReportStruct(Request request, ReportStruct reportStruct) {
	}
	
	@Override
	public void populateRequest(Request request, ReportStruct reportStruct) {
	}
	
	/**
	 * Returns an empty string because the spreadsheet is delivered through the RAW entry that
	 * createAcumentReport sets.
	 */
	@Override
	public String runReport(Request request, StringBuffer reportVariables) {
		System.out.println("runReport AcumenReport");
		createAcumentReport(request);
		return "";
	}
	
	/**
	 * Sheets appear in call order: Events, Links, Calendar Event Details. An exception that
	 * escapes any step goes to ExceptionHandler, and RAW is then left unset. The finally block
	 * closes the workbook in every case.
	 */
	public static void createAcumentReport(Request request) {
		Workbook workbook = new HSSFWorkbook();
		try {
			 addSheetFromCsv(workbook, "Events", "selroria/custom/esa/reports/Acumen-Events.csv");
			 addSheetFromCsv(workbook, "Links" , "selroria/custom/esa/reports/Acumen-Links.csv");
			 addSheetFromCsv(workbook, "Calendar Event Details" , "selroria/custom/esa/reports/Acumen-Calendar.csv");
			
			 String excelFilePath = "output.xls";
			 try (FileOutputStream fileOut = new FileOutputStream(excelFilePath)) {
				workbook.write(fileOut);
			 }
			 
			 // Send the file to the browser
			 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			 // Writing the workbook again into a byte buffer produces the response body, and its
			 // byte count is used for Content-Length.
			 workbook.write(outputStream);
			 byte[] bytes = outputStream.toByteArray();
							 
			 // ISO-8859-1 maps each byte to exactly one char, so the binary xls survives being
			 // held in a String. The byte count from bytes.length therefore also equals the
			 // character count of the body.
			 request.mCurrent.put("RAW", HttpHandler.HTTP_OK +
				WriteWorker.secureHeaders() +
				"Content-Type: application/xls;" + "\r\n" +
				"Content-Disposition: attachment; filename=acumen.xls" + "\r\n" +
				"Content-Length: " + bytes.length +
				"\r\n" + "\r\n" +
				new String(bytes, "ISO-8859-1"));
			 
			System.out.println("Excel file created successfully at " + excelFilePath);
		 } catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		 } finally {
			try {
				workbook.close();
			} catch (IOException ex) {
				ExceptionHandler.handleException(ex);
			}
		 }
	}
	
	@Override
	public void setDefaults(Request request) {
	}

	@Override
	public void populateRequestForSelect(Request request, ReportStruct reportStruct) {
	}
	
	/**
	 * Each line becomes one row, and each comma-separated field becomes one text cell. Quoting is
	 * not handled, and String.split drops trailing empty fields, so "a,b,," yields two cells. An
	 * IOException during reading is reported, and the rows read before it are kept.
	 */
	private static void addSheetFromCsv(Workbook workbook, String sheetName, String page) {
        try (InputStream inputStream = ZipReader.getInstance().readFile(page);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            
            Sheet sheet = workbook.createSheet(sheetName);
            String line;
            int rowNum = 0;
            
            // One fill style is created per sheet and shared by every cell on it, not only the
            // first row.
            CellStyle headerCellStyle = workbook.createCellStyle();
            headerCellStyle.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
            headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            
            while ((line = reader.readLine()) != null) {
                Row row = sheet.createRow(rowNum++);
                String[] columns = line.split(","); // Assuming ',' as delimiter
                
                for (int colNum = 0; colNum < columns.length; colNum++) {
                    Cell cell = row.createCell(colNum);
                    cell.setCellValue(columns[colNum]);
                    cell.setCellStyle(headerCellStyle);
                }
            }
            
        } catch (IOException ex) {
			ExceptionHandler.handleException(ex);
        }
	}
	
	public static void main(String[] argv) {
	}
}
