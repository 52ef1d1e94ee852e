/*
 * Builds an Excel workbook with one sheet per bundled CSV resource and writes it to output.xlsx.
 * createAcumentReport drives the run. It calls addSheetFromCsv for each sheet in turn on one
 * shared workbook, then writes and closes it. Errors go to ExceptionHandler rather than to the
 * caller.
 */
package selroria.custom.esa.reports;

import com.other.ExceptionHandler;
import com.other.ZipReader;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class AcumenTest {
	
	public static void createAcumentReport() {
		Workbook workbook = new XSSFWorkbook();
		try {
			 // The CSVs that AcumenReport reads, resolved through ZipReader.
			 addSheetFromCsv(workbook, "Events"  , "selroria/custom/esa/reports/Acumen-Events.csv");
			 addSheetFromCsv(workbook, "Calendar", "selroria/custom/esa/reports/Acumen-Calendar.csv");
			 addSheetFromCsv(workbook, "Links"   , "selroria/custom/esa/reports/Acumen-Links.csv");
			
			 // This is a relative path, so the file lands in the process's working directory and
			 // replaces any earlier output.xlsx there.
			 String excelFilePath = "output.xlsx";
			 try (FileOutputStream fileOut = new FileOutputStream(excelFilePath)) {
				workbook.write(fileOut);
			 }
			System.out.println("Excel file created successfully at " + excelFilePath);
		 } catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		 } finally {
			// Runs even when writing failed, so the workbook's resources are released on every
			// path.
			try {
				workbook.close();
			} catch (IOException ex) {
				ExceptionHandler.handleException(ex);
			}
		 }
		
	}
	
	/**
	 * An IOException is handled here, so a CSV that cannot be read leaves its sheet out while
	 * later sheets are still added. A duplicate sheetName makes createSheet throw an unchecked
	 * exception, which reaches the caller's catch.
	 */
	private static void addSheetFromCsv(Workbook workbook, String sheetName, String page) {
        try (InputStream inputStream = ZipReader.getInstance().readFile(page);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            
            Sheet sheet = workbook.createSheet(sheetName);
            String line;
            int rowNum = 0;
            
            while ((line = reader.readLine()) != null) {
                Row row = sheet.createRow(rowNum++);
                // String.split drops trailing empty fields, so "a,b,," gives two cells; every
                // value is stored as text.
                String[] columns = line.split(","); // Assuming ',' as delimiter
                
                for (int colNum = 0; colNum < columns.length; colNum++) {
                    Cell cell = row.createCell(colNum);
                    cell.setCellValue(columns[colNum]);
                }
            }
            
        } catch (IOException ex) {
			ExceptionHandler.handleException(ex);
        }
	}
	
	public static void main(String[] argv) {
		createAcumentReport();
	}
}
