/*
 * Tests an Excel-file wrapper against a small .xls workbook that makeBook builds fresh in a
 * temporary folder before each test, so a test that writes or replaces the file leaves nothing
 * behind for the next one. Each test opens the file through open, which builds the wrapper and
 * calls readFile; cell access before readFile fails with the not-loaded message. Cells are
 * addressed by 1-based sheet, row and column numbers, by sheet name, or by A1-style references
 * with an optional sheet prefix. assertFails checks failures by their exact messages. Writing,
 * formula evaluation, bulk reads, data-set writes and serialization each get their own test.
 */
package com.xj.anylogic.engine.connectivity;

import static org.junit.Assert.*;

import com.xj.anylogic.engine.Dimension;
import com.xj.anylogic.engine.HyperArray;
import com.xj.anylogic.engine.TableFunction;
import com.xj.anylogic.engine.analysis.DataSet;
import com.xj.anylogic.engine.internal.common.Messages;

import java.io.*;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelFileTest {

	/**
	 * TemporaryFolder gives each test a new directory and deletes it afterwards, so every test
	 * starts from the same book.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Written to D3 and compared after a plain read and after a write and reread, so date values
	 * must survive both.
	 */
	private static final Date DATE = new GregorianCalendar(2021, 2, 14, 9, 30).getTime();

	private File file;

	/**
	 * Sheet 1 "First": C3 = 7.5. Sheet 2 "Data": A1:B3 = (1, 10), (2, 30), (4, 20), A4 = "end";
	 * D1 "text", D2 true, D3 a date, D4 =B1+B2 (never evaluated), AB2 = 28. Sheet 3 "Grid": 1 2 3 / 4 5 6.
	 */
	@Before
	public void makeBook() throws IOException {
		file = new File(folder.getRoot(), "book.xls");
		HSSFWorkbook book = new HSSFWorkbook();
		// POI rows and cells are zero-based here, so this is C3; the test reads it back as "c3", a
		// lowercase reference with no sheet prefix that resolves to the first sheet.
		book.createSheet("First").createRow(2).createCell(2).setCellValue(7.5);
		HSSFSheet data = book.createSheet("Data");
		double[][] table = { { 1, 10 }, { 2, 30 }, { 4, 20 } };
		// Rows 0 to 2 get the numeric pairs and row 3 gets the string "end", so the numeric run
		// down column A stops after three rows, the count readTableFunction returns.
		for (int r = 0; r < 4; r++) {
			HSSFRow row = data.createRow(r);
			if (r < 3) {
				row.createCell(0).setCellValue(table[r][0]);
				row.createCell(1).setCellValue(table[r][1]);
			} else {
				row.createCell(0).setCellValue("end");
			}
		}
		data.getRow(0).createCell(3).setCellValue("text");
		data.getRow(1).createCell(3).setCellValue(true);
		data.getRow(2).createCell(3).setCellValue(DATE);
		// The formula is stored without a cached result, so reading D4 as a number gives 0 until
		// evaluateFormulas runs.
		data.getRow(3).createCell(3).setCellFormula("B1+B2");
		// Column index 27 is AB, which exercises a two-letter column reference.
		data.getRow(1).createCell(27).setCellValue(28);
		HSSFSheet grid = book.createSheet("Grid");
		for (int r = 0; r < 2; r++) {
			HSSFRow row = grid.createRow(r);
			for (int c = 0; c < 3; c++) {
				row.createCell(c).setCellValue(r * 3 + c + 1);
			}
		}
		save(book, file);
	}

	/**
	 * Also used to replace the file behind an already opened wrapper; the stream is closed by
	 * try-with-resources.
	 */
	private static void save(HSSFWorkbook book, File to) throws IOException {
		try (OutputStream out = new FileOutputStream(to)) {
			book.write(out);
		}
	}

	/**
	 * storeContents is passed straight through; the serialization test shows that with true the
	 * in-memory workbook travels with a serialized wrapper.
	 */
	private ExcelFile open(boolean storeContents) {
		ExcelFile excel = new ExcelFile(file.getPath(), storeContents);
		excel.readFile();
		return excel;
	}

	/**
	 * Passes only when action throws a RuntimeException with exactly this message; if action
	 * returns normally, fail throws an AssertionError, which is not a RuntimeException and so is
	 * not caught here.
	 */
	private static void assertFails(String message, Runnable action) {
		try {
			action.run();
			fail("expected: " + message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void readsEveryCellKindByNumberNameAndReference() {
		ExcelFile excel = open(false);
		// Sheet 2, row 1, column 2 is Data!B1 = 10, which shows the numeric addressing is 1-based.
		assertEquals(10, excel.getCellNumericValue(2, 1, 2), 0);
		assertEquals("text", excel.getCellStringValue(2, 1, 4));
		assertTrue(excel.getCellBooleanValue(2, 2, 4));
		assertEquals(DATE, excel.getCellDateValue(2, 3, 4));
		// The formula text comes back without a leading equals sign, and the cell's type is the
		// formula type, not its result type.
		assertEquals("B1+B2", excel.getCellFormula(2, 4, 4));
		assertEquals(ExcelFile.CELL_TYPE_FORMULA, excel.getCellType(2, 4, 4));
		assertEquals(30, excel.getCellNumericValue("Data", 2, 2), 0);
		assertEquals(28, excel.getCellNumericValue("Data!AB2"), 0);
		assertEquals(7.5, excel.getCellNumericValue("c3"), 0);
	}

	@Test
	public void missingSheetRowOrCellIsNamedAndDoesNotExist() {
		// Never read, so the access fails with the not-loaded message whatever the address.
		ExcelFile unread = new ExcelFile(file.getPath(), false);
		assertFails(Messages.WORKBOOK_NOT_LOADED, () -> unread.getCellNumericValue(1, 3, 3));
		ExcelFile excel = open(false);
		assertFails(String.format(Messages.SHEET_NOT_FOUND, 5), () -> excel.getCellNumericValue(5, 1, 1));
		assertFails(String.format(Messages.SHEET_NAME_NOT_FOUND, "Nope"), () -> excel.getCellNumericValue("Nope!A1"));
		assertFails(String.format(Messages.ROW_NOT_FOUND, 50), () -> excel.getCellNumericValue("Data", 50, 1));
		// The message takes column, row and sheet as 9, 1 and 2: row 1 of Data exists but has no
		// cell in column I.
		assertFails(String.format(Messages.CELL_NOT_FOUND, 9, 1, 2), () -> excel.getCellNumericValue("Data!I1"));
		assertFails(String.format(Messages.INVALID_CELL_REFERENCE, "3C"), () -> excel.getCellNumericValue("3C"));
		// cellExists answers false for a missing sheet, row or cell instead of throwing; a formula
		// cell such as D4 still counts as existing.
		assertFalse(excel.cellExists(5, 1, 1));
		assertFalse(excel.cellExists(2, 50, 1));
		assertFalse(excel.cellExists("Data!I1"));
		assertTrue(excel.cellExists("Data!D4"));
	}

	@Test
	public void createdCellsAreWrittenAndAnEarlierBackupIsKept() throws IOException {
		// A file named after the workbook plus .bak exists before the write and must come through
		// it unchanged.
		File userBackup = new File(file.getPath() + ".bak");
		Files.write(userBackup.toPath(), "earlier".getBytes());
		ExcelFile excel = open(false);
		// Row 10 does not exist yet, so the cell is created before a value is set, once by numbers
		// and once by reference.
		excel.createCell(2, 10, 1);
		excel.setCellValue(42.0, 2, 10, 1);
		excel.createCell("Data!B10");
		excel.setCellValue(DATE, "Data!B10");
		excel.writeFile();
		// A new wrapper reads from disk, so the values it sees prove they were saved rather than
		// only held in memory.
		ExcelFile back = open(false);
		assertEquals(42, back.getCellNumericValue("Data!A10"), 0);
		assertEquals(DATE, back.getCellDateValue("Data!B10"));
		// the user's own .bak stays as it was
		assertEquals("earlier", new String(Files.readAllBytes(userBackup.toPath())));
	}

	@Test
	public void unchangedFileIsRewrittenOnlyWhenForced() throws IOException {
		// excel keeps the original workbook in memory while the file on disk is replaced by a
		// one-sheet book.
		ExcelFile excel = open(false);
		HSSFWorkbook other = new HSSFWorkbook();
		other.createSheet("Other").createRow(0).createCell(0).setCellValue(99);
		save(other, file);
		// Nothing was changed through excel, so the unforced write leaves the replacement in place
		// and its A1 still reads 99.
		excel.writeFile();
		assertEquals(99, open(false).getCellNumericValue("A1"), 0);
		// The forced write puts excel's original workbook back, so Data!B1 is 10 again.
		excel.writeFile(true);
		assertEquals(10, open(false).getCellNumericValue("Data!B1"), 0);
	}

	@Test
	public void evaluateFormulasFillsTheCachedResult() {
		ExcelFile excel = open(false);
		assertEquals(0, excel.getCellNumericValue("Data!D4"), 0);
		excel.evaluateFormulas();
		assertEquals(ExcelFile.CELL_TYPE_NUMERIC, excel.getCellFormulaType("Data!D4"));
		// 40 is B1 10 plus B2 30.
		assertEquals(40, excel.getCellNumericValue("Data!D4"), 0);
		excel.writeFile();
		assertEquals(40, open(false).getCellNumericValue("Data!D4"), 0);
	}

	@Test
	public void readTableFunctionReadsTheRunOfNumericRows() {
		ExcelFile excel = open(false);
		TableFunction function = new TableFunction();
		// Reading from A1 pairs column A with column B for rows 1 to 3 and stops at the "end"
		// string, so 3 rows are read.
		assertEquals(3, excel.readTableFunction(function, "Data!A1", 0));
		// Points are (1, 10), (2, 30) and (4, 20): 1.5 lies halfway from 10 to 30, giving 20, and
		// 3 lies halfway from 30 to 20, giving 25.
		assertEquals(20, function.get(1.5), 1e-9);
		assertEquals(25, function.get(3), 1e-9);
	}

	@Test
	public void readHyperArrayDownAColumnByRowsAndTransposed() {
		ExcelFile excel = open(false);
		HyperArray column = new HyperArray(new Dimension(3));
		// Column A from A1 gives 1, 2 and 4, so index 2 holds 4.
		excel.readHyperArray(column, "Data!A1", true);
		assertEquals(4, column.get(2), 0);
		HyperArray byRows = new HyperArray(new Dimension(2), new Dimension(3));
		// Read by rows from row 1, column 1 of Grid: the first index is the row, so (1, 0) is the
		// second row's first value, 4.
		excel.readHyperArray(byRows, "Grid", 1, 1, true);
		assertEquals(4, byRows.get(1, 0), 0);
		HyperArray transposed = new HyperArray(new Dimension(3), new Dimension(2));
		// With false the first index runs along the columns, so (2, 1) is the third column of the
		// second row, 6.
		excel.readHyperArray(transposed, 3, 1, 1, false);
		assertEquals(6, transposed.get(2, 1), 0);
		// A three-dimensional array cannot be laid on a sheet and is rejected.
		assertFails(Messages.INVALID_HYPER_ARRAY, () -> excel.readHyperArray(
				new HyperArray(new Dimension(1), new Dimension(1), new Dimension(1)), 3, 1, 1, true));
	}

	@Test
	public void writeDataSetFillsTwoColumns() {
		ExcelFile excel = open(false);
		DataSet points = new DataSet();
		points.add(1, 2);
		points.add(3, 4);
		points.add(5, 6);
		// From F2, x values go to column F and y values to column G for rows 2 to 4, and the point
		// count 3 is returned: F3 is the second x, 3, and G4 the third y, 6.
		assertEquals(3, excel.writeDataSet(points, "Data!F2"));
		assertEquals(3, excel.getCellNumericValue("Data!F3"), 0);
		assertEquals(6, excel.getCellNumericValue("Data!G4"), 0);
		assertEquals(2, excel.getCellNumericValue("Data!G2"), 0);
		// D1 keeps its text, so the write touched only columns F and G.
		assertEquals("text", excel.getCellStringValue("Data!D1"));
	}

	@Test
	public void serializationCarriesUnsavedContentsOnlyWhenStored() throws Exception {
		// Both wrappers change B1 in memory and never write it.
		ExcelFile stored = open(true);
		stored.setCellValue(-1.0, "Data!B1");
		ExcelFile plain = open(false);
		plain.setCellValue(-1.0, "Data!B1");
		byte[] storedBytes = serialize(stored);
		byte[] plainBytes = serialize(plain);
		HSSFWorkbook other = new HSSFWorkbook();
		other.createSheet("Data").createRow(0).createCell(1).setCellValue(77);
		// The file now holds 77 at Data!B1, so a copy's value shows whether it carried its own
		// workbook or read the file again.
		save(other, file);
		assertEquals(-1, deserialize(storedBytes).getCellNumericValue("Data!B1"), 0);
		// The plain copy carries no workbook, reads the file, and sees 77.
		assertEquals(77, deserialize(plainBytes).getCellNumericValue("Data!B1"), 0);
		// stored and changed before any read: there is no workbook to carry
		ExcelFile unread = new ExcelFile(file.getPath(), true);
		// Marked changed before any read, so the copy needs its own readFile and then shows the
		// file's 77.
		unread.setChanged();
		ExcelFile copy = deserialize(serialize(unread));
		copy.readFile();
		assertEquals(77, copy.getCellNumericValue("Data!B1"), 0);
	}

	/**
	 * Round trip through Java serialization in memory, the same path a saved experiment takes.
	 */
	private static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return bytes.toByteArray();
	}

	private static ExcelFile deserialize(byte[] bytes) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (ExcelFile) in.readObject();
		}
	}
}
