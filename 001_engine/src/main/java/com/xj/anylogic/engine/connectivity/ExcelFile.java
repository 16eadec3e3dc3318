/*
 * Wraps an Apache POI HSSF workbook loaded from a named file and offers cell reads, writes and
 * bulk transfers using 1-based sheet, row and column numbers. Most operations come in three forms:
 * by sheet number, by sheet name, or by an A1-style reference. The name and reference forms
 * convert to a sheet number and delegate, so cell access ends in the private sheet, row and cell
 * lookups, which subtract one and throw on anything missing. readFile must run before any access,
 * because those lookups refuse a null workbook. Bits in _flags track loaded, changed and stored
 * state; they decide whether writeFile saves and how deserialization restores the workbook.
 */
package com.xj.anylogic.engine.connectivity;

import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * The workbook field is transient, so default serialization carries only the file name, flags and
 * pattern; writeObject and readObject handle the workbook itself.
 */
public class ExcelFile implements Serializable {

	/**
	 * The workbook stays null until readFile is called; storeContents only sets the stored bit,
	 * which later lets serialization embed unsaved workbook bytes instead of rereading the file.
	 */
	public ExcelFile(java.lang.String fileName, boolean storeContents) {
		super();
		if (fileName == null) {
			throw new java.lang.IllegalArgumentException(
					Messages.FILE_NAME_NULL);
		} else {
			_fileName = fileName;
			_flags = storeContents ? _flagStored : 0;
			// The groups are an optional sheet name before '!', the column letters, and the row
			// digits; parseReference uses matches(), so the whole string must fit, and 'Data!B7'
			// parses while 'B7 ' does not.
			_cellPattern = java.util.regex.Pattern
					.compile("(?:([^\\!]+)\\!)?([a-zA-Z]+)(\\d+)");
			return;
		}
	}

	public void setFileName(java.lang.String fileName) {
		if (fileName == null) {
			throw new java.lang.IllegalArgumentException(
					Messages.FILE_NAME_NULL);
		} else {
			// An equal name returns early, so the changed bit is not set when the name stays the
			// same.
			if (fileName.equals(_fileName)) {
				return;
			} else {
				_fileName = fileName;
				setChanged();
				// Clearing the loaded bit keeps deserialization from rereading a file
				// under the new name that was never read. Marking changed lets writeFile save the
				// current workbook there.
				_flags &= ~_flagLoaded;
				return;
			}
		}
	}

	/**
	 * Failures are wrapped with the file name; loadWorkbook assigns _workbook only after parsing
	 * succeeds, so a previously loaded workbook and the flags survive a failed read.
	 */
	public void readFile() {
		try {
			loadWorkbook(new FileInputStream(_fileName));
			// A fresh read is both loaded and unchanged.
			_flags |= _flagLoaded;
			_flags &= ~_flagChanged;
			return;
		} catch (java.lang.Throwable error) {
			throw new java.lang.RuntimeException(String.format(
					Messages.FILE_READ_ERROR, _fileName, error.toString()), error);
		}
	}

	/**
	 * Tests the workbook itself, not the loaded bit, so it stays true after setFileName clears
	 * that bit while the old workbook remains in memory.
	 */
	public boolean isLoaded() {
		return _workbook != null;
	}

	/**
	 * Returns POI's raw type code, comparable with the CELL_TYPE_ constants; like the other cell
	 * accessors it throws when the sheet, row or cell is absent rather than returning a default.
	 */
	public int getCellType(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		return cell.getCellType();
	}

	public int getCellType(java.lang.String sheetName, int row, int column) {
		return getCellType(resolveSheetIndex(sheetName), row, column);
	}

	public boolean getCellBooleanValue(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		return cell.getBooleanCellValue();
	}

	public double getCellNumericValue(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		return cell.getNumericCellValue();
	}

	public java.lang.String getCellStringValue(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		// Reads the rich-text value and returns only its characters, without formatting runs.
		return cell.getRichStringCellValue().getString();
	}

	public java.lang.String getCellFormula(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		return cell.getCellFormula();
	}

	public byte getCellErrorValue(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		return cell.getErrorCellValue();
	}

	public java.util.Date getCellDateValue(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		return cell.getDateCellValue();
	}

	public org.apache.poi.hssf.usermodel.HSSFWorkbook getHSSFWorkbook() {
		return _workbook;
	}

	public boolean getCellBooleanValue(java.lang.String sheetName, int row, int column) {
		return getCellBooleanValue(resolveSheetIndex(sheetName), row, column);
	}

	public double getCellNumericValue(java.lang.String sheetName, int row, int column) {
		return getCellNumericValue(resolveSheetIndex(sheetName), row, column);
	}

	public java.lang.String getCellStringValue(java.lang.String sheetName, int row, int column) {
		return getCellStringValue(resolveSheetIndex(sheetName), row, column);
	}

	public java.lang.String getCellFormula(java.lang.String sheetName, int row, int column) {
		return getCellFormula(resolveSheetIndex(sheetName), row, column);
	}

	public byte getCellErrorValue(java.lang.String sheetName, int row, int column) {
		return getCellErrorValue(resolveSheetIndex(sheetName), row, column);
	}

	public java.util.Date getCellDateValue(java.lang.String sheetName, int row, int column) {
		return getCellDateValue(resolveSheetIndex(sheetName), row, column);
	}

	/**
	 * The reference forms parse into {sheet, row, column}, all 1-based; 'C4' reads sheet 1, row 4,
	 * column 3.
	 */
	public int getCellType(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellType(position[0], position[1], position[2]);
	}

	public boolean getCellBooleanValue(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellBooleanValue(position[0], position[1], position[2]);
	}

	public double getCellNumericValue(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellNumericValue(position[0], position[1], position[2]);
	}

	public java.lang.String getCellStringValue(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellStringValue(position[0], position[1], position[2]);
	}

	public java.lang.String getCellFormula(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellFormula(position[0], position[1], position[2]);
	}

	public byte getCellErrorValue(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellErrorValue(position[0], position[1], position[2]);
	}

	public java.util.Date getCellDateValue(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellDateValue(position[0], position[1], position[2]);
	}

	public int getNumberOfSheets() {
		ensureWorkbook();
		return _workbook.getNumberOfSheets();
	}

	public int getLastRowNum(int sheet) {
		ensureWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = getSheet((sheet - 1));
		// POI numbers rows from 0, so adding one gives the last used row in this class's 1-based
		// terms; a sheet whose only row is row 1 returns 1.
		return hssfSheet.getLastRowNum() + 1;
	}

	public int getLastRowNum(java.lang.String sheetName) {
		return getLastRowNum(resolveSheetIndex(sheetName));
	}

	public int getFirstRowNum(int sheet) {
		ensureWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = getSheet((sheet - 1));
		return hssfSheet.getFirstRowNum() + 1;
	}

	public int getFirstRowNum(java.lang.String sheetName) {
		return getFirstRowNum(resolveSheetIndex(sheetName));
	}

	public int getFirstCellNum(int sheet, int row) {
		ensureWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = getSheet((sheet - 1));
		org.apache.poi.hssf.usermodel.HSSFRow hssfRow = getRow(hssfSheet, (row - 1));
		// POI returns -1 for a row with no cells, which becomes 0 here.
		return hssfRow.getFirstCellNum() + 1;
	}

	public int getFirstCellNum(java.lang.String sheetName, int row) {
		return getFirstCellNum(resolveSheetIndex(sheetName), row);
	}

	public int getLastCellNum(int sheet, int row) {
		ensureWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = getSheet((sheet - 1));
		org.apache.poi.hssf.usermodel.HSSFRow hssfRow = getRow(hssfSheet, (row - 1));
		// POI's getLastCellNum already returns the last index plus one, which equals the 1-based
		// number of the last column, so nothing is added; its -1 for an empty row is clamped to 0.
		return java.lang.Math.max(0, hssfRow.getLastCellNum());
	}

	public int getLastCellNum(java.lang.String sheetName, int row) {
		return getLastCellNum(resolveSheetIndex(sheetName), row);
	}

	/**
	 * Unlike the accessors, a bad sheet number, a missing row or a missing cell give false instead
	 * of an exception, so callers can probe before reading; an unloaded workbook still throws.
	 */
	public boolean cellExists(int sheet, int row, int column) {
		ensureWorkbook();
		int sheetIndex = (sheet - 1);
		int rowIndex = (row - 1);
		int columnIndex = (column - 1);
		if (sheetIndex < 0 | _workbook.getNumberOfSheets() <= sheetIndex) {
			return false;
		} else {
			org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = _workbook.getSheetAt(sheetIndex);
			org.apache.poi.hssf.usermodel.HSSFRow hssfRow = hssfSheet.getRow(rowIndex);
			if (hssfRow == null) {
				return false;
			} else {
				org.apache.poi.hssf.usermodel.HSSFCell cell = hssfRow.getCell(columnIndex);
				if (cell == null) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	public boolean cellExists(java.lang.String sheetName, int row, int column) {
		return cellExists(resolveSheetIndex(sheetName), row, column);
	}

	public boolean cellExists(java.lang.String reference) {
		int[] position = parseReference(reference);
		return cellExists(position[0], position[1], position[2]);
	}

	/**
	 * A count of 0 means the length is detected from the sheet; any other count reads exactly that
	 * many rows and throws if one of those cells is missing. Arguments come from column and values
	 * from column + 1. The return value is the number of rows used.
	 */
	public int readTableFunction(com.xj.anylogic.engine.TableFunction function, int sheet, int row, int column, int count) {
		int rowCount = count;
		if (rowCount == 0) {
			// Count consecutive rows whose argument and value cells are numeric
			int currentRow = row;
			// cellExists is checked before each getCell, so the scan ends at the first missing or
			// non-numeric cell instead of throwing. Example: numbers in columns B and C on rows 3
			// to 7 and an empty row 8, starting at row 3, give rowCount 8 - 3 = 5.
			while (cellExists(sheet, currentRow, column)
					&& isNumericCell(getCell((sheet - 1), (currentRow - 1), (column - 1)))
					&& cellExists(sheet, currentRow, (column + 1))
					&& isNumericCell(getCell((sheet - 1), (currentRow - 1), column))) {
				currentRow = (currentRow + 1);
			}
			rowCount = (currentRow - row);
		}
		// When no rows are found, the function is left untouched and 0 is returned.
		if (rowCount != 0) {
			double[] arguments = new double[rowCount];
			double[] values = new double[rowCount];
			int offset = 0;
			while (offset < rowCount) {
				arguments[offset] = getCellNumericValue(sheet, (row + offset), column);
				values[offset] = getCellNumericValue(sheet, (row + offset), (column + 1));
				offset++;
			}
			function.setArgumentsAndValues(arguments, values);
		}
		return rowCount;
	}

	public int readTableFunction(com.xj.anylogic.engine.TableFunction function, java.lang.String sheetName, int row, int column, int count) {
		return readTableFunction(function, resolveSheetIndex(sheetName), row, column, count);
	}

	public int readTableFunction(com.xj.anylogic.engine.TableFunction function, java.lang.String reference, int count) {
		int[] position = parseReference(reference);
		return readTableFunction(function, position[0], position[1], position[2], count);
	}

	/**
	 * Gives the type of the result cached from the last formula evaluation, the same value
	 * isNumericCell checks for formula cells.
	 */
	public int getCellFormulaType(int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		return cell.getCachedFormulaResultType();
	}

	public int getCellFormulaType(java.lang.String sheetName, int row, int column) {
		return getCellFormulaType(resolveSheetIndex(sheetName), row, column);
	}

	public int getCellFormulaType(java.lang.String reference) {
		int[] position = parseReference(reference);
		return getCellFormulaType(position[0], position[1], position[2]);
	}

	public java.lang.String getSheetName(int sheet) {
		ensureWorkbook();
		// Called only for its range check, so an out-of-range number reports this class's
		// sheet-not-found message rather than an error from POI.
		getSheet((sheet - 1));
		return _workbook.getSheetName((sheet - 1));
	}

	/**
	 * One-dimensional arrays are read down a column when byRows is true and along a row otherwise.
	 * For two-dimensional arrays, byRows puts the first dimension on rows; otherwise it goes on
	 * columns. Positions become indices through each dimension's getIndexByPosition, and every
	 * cell in the block must exist.
	 */
	public void readHyperArray(com.xj.anylogic.engine.HyperArray array, int sheet, int row, int column, boolean byRows) {
		if (array == null) {
			throw new java.lang.RuntimeException(Messages.INVALID_HYPER_ARRAY);
		} else {
			com.xj.anylogic.engine.Dimension[] dimensions = array.getDimensions();
			com.xj.anylogic.engine.Dimension firstDimension = dimensions[0];
			if (dimensions.length == 1) {
				int size = firstDimension.size();
				int position = 0;
				while (position < size) {
					double value;
					if (byRows) {
						value = getCellNumericValue(sheet, (row + position), column);
					} else {
						value = getCellNumericValue(sheet, row, (column + position));
					}
					array.set(value, firstDimension.getIndexByPosition(position));
					position++;
				}
			} else {
				if (dimensions.length == 2) {
					com.xj.anylogic.engine.Dimension secondDimension = dimensions[1];
					int columnCount;
					int rowCount;
					// Example: with byRows false and dimensions of sizes 2 and 3, the block is 3
					// rows by 2 columns, and the cell at row + 1, column + 0 goes to
					// first-dimension position 0, second-dimension position 1.
					if (byRows) {
						rowCount = firstDimension.size();
						columnCount = secondDimension.size();
					} else {
						rowCount = secondDimension.size();
						columnCount = firstDimension.size();
					}
					int rowOffset = 0;
					while (rowOffset < rowCount) {
						int columnOffset = 0;
						while (columnOffset < columnCount) {
							double value = getCellNumericValue(sheet, (row + rowOffset), (column + columnOffset));
							int firstIndex;
							int secondIndex;
							if (byRows) {
								firstIndex = firstDimension.getIndexByPosition(rowOffset);
								secondIndex = secondDimension.getIndexByPosition(columnOffset);
							} else {
								firstIndex = firstDimension.getIndexByPosition(columnOffset);
								secondIndex = secondDimension.getIndexByPosition(rowOffset);
							}
							array.set(value, firstIndex, secondIndex);
							columnOffset++;
						}
						rowOffset++;
					}
				} else {
					// Arrays with more than two dimensions are rejected with the same message as a
					// null array.
					throw new java.lang.RuntimeException(Messages.INVALID_HYPER_ARRAY);
				}
			}
		}
	}

	public void readHyperArray(com.xj.anylogic.engine.HyperArray array, java.lang.String sheetName, int row, int column, boolean byRows) {
		readHyperArray(array, resolveSheetIndex(sheetName), row, column, byRows);
	}

	public void readHyperArray(com.xj.anylogic.engine.HyperArray array, java.lang.String reference, boolean byRows) {
		int[] position = parseReference(reference);
		readHyperArray(array, position[0], position[1], position[2], byRows);
	}
	
	public void writeFile() {
		writeFile(false);
	}

	/**
	 * Without force, a workbook with no recorded change is not written; with force it is written
	 * anyway, but an unloaded workbook still throws.
	 */
	public void writeFile(boolean force) {
		if (!force) {
			if ((_flags & _flagChanged) == 0) {
				return;
			}
		}
		ensureWorkbook();
		java.io.File backupFile = null;
		java.io.File file = new java.io.File(_fileName);
		try {
			if (file.exists()) {
				// Move the existing file to the first free backup name
				int suffix = 2;
				java.lang.String backupName = new StringBuilder(_fileName).append(".bak").toString();
				// The candidates are name.bak, then name.bak_2, name.bak_3 and so on; the next
				// name is prepared before the exists test, so the loop keeps the first candidate
				// that does not exist.
				do {
					backupFile = new java.io.File(backupName);
					backupName = new StringBuilder(_fileName).append(".bak_").append(suffix).toString();
					suffix++;
				} while (backupFile.exists());
				// The rename result is not checked, and any exception in this block only leaves
				// backupFile null.
				file.renameTo(backupFile);
			}
		} catch (java.lang.Exception error) {
			backupFile = null;
		}
		// If saving fails, the partly written file is deleted and the backup is renamed back, each
		// step ignoring its own errors, and the original error is rethrown as a RuntimeException.
		try {
			FileOutputStream stream = new FileOutputStream(file);
			try {
				saveWorkbook(stream);
			} catch (Throwable error) {
				stream.close();
				throw error;
			}
			stream.close();
			// Only a completed save clears the changed bit and sets the loaded bit, so later
			// deserialization rereads this file.
			_flags &= ~_flagChanged;
			_flags |= _flagLoaded;
			// The backup is kept only until the new file is written; errors while removing it are
			// ignored.
			try {
				backupFile.delete();
			} catch (java.lang.Exception error) {
			}
		} catch (java.lang.Exception error) {
			if (file.exists()) {
				try {
					file.delete();
				} catch (java.lang.Exception deleteError) {
				}
			}
			try {
				backupFile.renameTo(file);
			} catch (java.lang.Exception renameError) {
			}
			throw new java.lang.RuntimeException(error.toString());
		}
	}

	/**
	 * Lets edits made directly through getHSSFWorkbook be saved by the next writeFile, which
	 * otherwise skips an unchanged workbook.
	 */
	public void setChanged() {
		_flags |= _flagChanged;
	}

	/**
	 * The setters need an existing cell, so new cells are created here first; a missing row is
	 * created, but the sheet must already exist.
	 */
	public void createCell(int sheet, int row, int column) {
		ensureWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = getSheet((sheet - 1));
		org.apache.poi.hssf.usermodel.HSSFRow hssfRow = hssfSheet.getRow((row - 1));
		if (hssfRow == null) {
			hssfRow = hssfSheet.createRow((row - 1));
		}
		hssfRow.createCell((column - 1));
		setChanged();
	}

	public void createCell(java.lang.String sheetName, int row, int column) {
		createCell(resolveSheetIndex(sheetName), row, column);
	}

	public void createCell(java.lang.String reference) {
		int[] position = parseReference(reference);
		createCell(position[0], position[1], position[2]);
	}

	/**
	 * Throws when the cell does not exist, so call createCell first for empty positions; each
	 * setter marks the file changed.
	 */
	public void setCellValue(boolean value, int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		cell.setCellValue(value);
		setChanged();
	}

	public void setCellValue(double value, int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		cell.setCellValue(value);
		setChanged();
	}

	public void setCellValue(java.lang.String value, int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		// Strings are stored as rich text, the same form getCellStringValue reads back.
		cell.setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString(value));
		setChanged();
	}

	public void setCellValue(java.util.Date value, int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		cell.setCellValue(value);
		setChanged();
	}

	public void setCellFormula(java.lang.String formula, int sheet, int row, int column) {
		org.apache.poi.hssf.usermodel.HSSFCell cell = getCell((sheet - 1), (row - 1), (column - 1));
		cell.setCellFormula(formula);
		setChanged();
	}

	public void setCellValue(boolean value, java.lang.String sheetName, int row, int column) {
		setCellValue(value, resolveSheetIndex(sheetName), row, column);
	}

	public void setCellValue(double value, java.lang.String sheetName, int row, int column) {
		setCellValue(value, resolveSheetIndex(sheetName), row, column);
	}

	public void setCellValue(java.lang.String value, java.lang.String sheetName, int row, int column) {
		setCellValue(value, resolveSheetIndex(sheetName), row, column);
	}

	public void setCellValue(java.util.Date value, java.lang.String sheetName, int row, int column) {
		setCellValue(value, resolveSheetIndex(sheetName), row, column);
	}

	public void setCellFormula(java.lang.String formula, java.lang.String sheetName, int row, int column) {
		setCellFormula(formula, resolveSheetIndex(sheetName), row, column);
	}

	public void setCellValue(boolean value, java.lang.String reference) {
		int[] position = parseReference(reference);
		setCellValue(value, position[0], position[1], position[2]);
	}

	public void setCellValue(double value, java.lang.String reference) {
		int[] position = parseReference(reference);
		setCellValue(value, position[0], position[1], position[2]);
	}

	public void setCellValue(java.lang.String value, java.lang.String reference) {
		int[] position = parseReference(reference);
		setCellValue(value, position[0], position[1], position[2]);
	}

	public void setCellValue(java.util.Date value, java.lang.String reference) {
		int[] position = parseReference(reference);
		setCellValue(value, position[0], position[1], position[2]);
	}

	public void setCellFormula(java.lang.String formula, java.lang.String reference) {
		int[] position = parseReference(reference);
		setCellFormula(formula, position[0], position[1], position[2]);
	}

	@Override
	public java.lang.String toString() {
		// Works on an unloaded instance, because the sheet list is built only when a workbook is
		// present.
		StringBuilder builder = new StringBuilder();
		builder.append(String.format(Messages.FILE_DESCRIPTION, _fileName)).append(
				ErrorReporter.NEWLINE);
		if (_workbook != null) {
			int sheetCount = getNumberOfSheets();
			builder.append(String.format(
					Messages.SHEET_COUNT_DESCRIPTION, Integer.valueOf(sheetCount)))
					.append(
							ErrorReporter.NEWLINE);
			int sheetIndex = 0;
			while (sheetIndex < sheetCount) {
				builder.append("  ").append(_workbook.getSheetName(sheetIndex)).append(
						ErrorReporter.NEWLINE);
				sheetIndex++;
			}
		} else {
			builder.append(Messages.NOT_LOADED_DESCRIPTION);
		}
		return builder.toString();
	}

	/**
	 * Writes one point per row, x into column and y into column + 1, starting at row; missing rows
	 * and cells are created and existing values overwritten. Example: 3 points at row 2, column 4
	 * fill D2:E4. The file is marked changed even for an empty data set.
	 */
	public int writeDataSet(com.xj.anylogic.engine.analysis.DataSet dataSet, int sheet, int row, int column) {
		ensureWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = getSheet((sheet - 1));
		int firstRow = (row - 1);
		int columnIndex = (column - 1);
		int pointIndex = 0;
		while (pointIndex < dataSet.size()) {
			int rowIndex = (firstRow + pointIndex);
			org.apache.poi.hssf.usermodel.HSSFRow hssfRow = hssfSheet.getRow(rowIndex);
			if (hssfRow == null) {
				hssfRow = hssfSheet.createRow(rowIndex);
			}
			org.apache.poi.hssf.usermodel.HSSFCell xCell = hssfRow.getCell(columnIndex);
			if (xCell == null) {
				xCell = hssfRow.createCell(columnIndex);
			}
			org.apache.poi.hssf.usermodel.HSSFCell yCell = hssfRow.getCell((columnIndex + 1));
			if (yCell == null) {
				yCell = hssfRow.createCell((columnIndex + 1));
			}
			xCell.setCellValue(dataSet.getX(pointIndex));
			yCell.setCellValue(dataSet.getY(pointIndex));
			pointIndex++;
		}
		setChanged();
		return dataSet.size();
	}

	public int writeDataSet(com.xj.anylogic.engine.analysis.DataSet dataSet, java.lang.String sheetName, int row, int column) {
		return writeDataSet(dataSet, resolveSheetIndex(sheetName), row, column);
	}

	public int writeDataSet(com.xj.anylogic.engine.analysis.DataSet dataSet, java.lang.String reference) {
		int[] position = parseReference(reference);
		return writeDataSet(dataSet, position[0], position[1], position[2]);
	}

	public void evaluateFormulas() {
		ensureWorkbook();
		// One evaluator serves all sheets, and only cells whose type is formula are passed to it.
		org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator evaluator = new org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator(
				_workbook);
		int sheetIndex = 0;
		while (sheetIndex < _workbook.getNumberOfSheets()) {
			org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = _workbook.getSheetAt(sheetIndex);
			java.util.Iterator rowIterator = hssfSheet.rowIterator();
			while (rowIterator.hasNext()) {
				org.apache.poi.ss.usermodel.Row hssfRow = ((org.apache.poi.ss.usermodel.Row) rowIterator.next());
				java.util.Iterator cellIterator = hssfRow.cellIterator();
				while (cellIterator.hasNext()) {
					org.apache.poi.ss.usermodel.Cell cell = ((org.apache.poi.ss.usermodel.Cell) cellIterator.next());
					// Evaluation stores the cached results, which is why the file is then marked
					// changed.
					if (cell.getCellType() == CELL_TYPE_FORMULA) {
						evaluator.evaluateFormulaCell(cell);
					}
				}
			}
			sheetIndex++;
		}
		// The workbook is marked changed even when it holds no formulas.
		setChanged();
	}

	/**
	 * Takes 0-based indices, unlike the public methods; the error message adds one back so it
	 * shows the numbers the caller passed.
	 */
	private org.apache.poi.hssf.usermodel.HSSFCell getCell(int sheetIndex, int rowIndex, int columnIndex) {
		ensureWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet hssfSheet = getSheet(sheetIndex);
		org.apache.poi.hssf.usermodel.HSSFRow hssfRow = getRow(hssfSheet, rowIndex);
		org.apache.poi.hssf.usermodel.HSSFCell cell = hssfRow.getCell(columnIndex);
		if (cell == null) {
			throw new java.lang.RuntimeException(String.format(
					Messages.CELL_NOT_FOUND, Integer.valueOf((columnIndex + 1)),
					Integer.valueOf((rowIndex + 1)), Integer.valueOf((sheetIndex + 1))));
		} else {
			return cell;
		}
	}

	/**
	 * A null name selects sheet 1; otherwise POI's 0-based index is shifted to 1-based, and an
	 * unknown name throws.
	 */
	private int resolveSheetIndex(java.lang.String sheetName) {
		ensureWorkbook();
		if (sheetName == null) {
			return 1;
		} else {
			int sheetIndex = _workbook.getSheetIndex(sheetName);
			if (sheetIndex < 0) {
				throw new java.lang.RuntimeException(String.format(
						Messages.SHEET_NAME_NOT_FOUND, sheetName));
			} else {
				return (sheetIndex + 1);
			}
		}
	}

	private int[] parseReference(java.lang.String reference) {
		if (reference == null) {
			throw new java.lang.RuntimeException(Messages.CELL_REFERENCE_NULL);
		} else {
			java.util.regex.Matcher matcher = _cellPattern.matcher(reference);
			if (matcher.matches()) {
				int[] position = new int[3];
				String sheetName = matcher.group(1);
				// Without a sheet prefix the reference targets sheet 1.
				position[0] = ((sheetName != null) ? resolveSheetIndex(sheetName) : 1);
				// Uppercasing with an English locale lets lowercase letters work and keeps the
				// arithmetic below independent of the default locale.
				String columnLetters = matcher.group(2).toUpperCase(java.util.Locale.ENGLISH);
				position[2] = 0;
				// Column letters form a base-26 number where A is 1
				int multiplier = 1;
				int letterIndex = (columnLetters.length() - 1);
				while (true) {
					if (letterIndex < 0) {
						break;
					}
					// Example: for 'AB', B adds 2 times 1 and A adds 1 times 26, giving column 28.
					position[2] += ((columnLetters.charAt(letterIndex) - 65) + 1) * multiplier;
					multiplier *= 26;
					letterIndex--;
				}
				position[1] = Integer.parseInt(matcher.group(3));
				return position;
			} else {
				throw new java.lang.RuntimeException(String.format(
						Messages.INVALID_CELL_REFERENCE, reference));
			}
		}
	}

	/**
	 * Used by the table scan, so plain numbers and formulas with a numeric cached result both
	 * count.
	 */
	private static boolean isNumericCell(org.apache.poi.hssf.usermodel.HSSFCell cell) {
		boolean numeric = true;
		// A formula counts as numeric only when its cached result type is numeric.
		if (cell.getCellType() != CELL_TYPE_NUMERIC) {
			if ((cell.getCellType() != CELL_TYPE_FORMULA)
					|| (cell.getCachedFormulaResultType() != CELL_TYPE_NUMERIC)) {
				numeric = false;
			}
		}
		return numeric;
	}

	/**
	 * Almost every workbook access passes this guard, so nothing works before readFile, or after a
	 * deserialization that restored no workbook.
	 */
	private void ensureWorkbook() {
		if (_workbook == null) {
			throw new java.lang.RuntimeException(
					Messages.WORKBOOK_NOT_LOADED);
		} else {
			return;
		}
	}

	/**
	 * Expects a 0-based index and reports the 1-based number in its error.
	 */
	private org.apache.poi.hssf.usermodel.HSSFSheet getSheet(int sheetIndex) {
		if (sheetIndex < 0 | _workbook.getNumberOfSheets() <= sheetIndex) {
			throw new java.lang.RuntimeException(String.format(
					Messages.SHEET_NOT_FOUND, Integer.valueOf((sheetIndex + 1))));
		} else {
			return _workbook.getSheetAt(sheetIndex);
		}
	}

	/**
	 * Missing rows are reported, not created; only createCell and writeDataSet create rows.
	 */
	private static org.apache.poi.hssf.usermodel.HSSFRow getRow(
			org.apache.poi.hssf.usermodel.HSSFSheet sheet, int rowIndex) {
		org.apache.poi.hssf.usermodel.HSSFRow row = sheet.getRow(rowIndex);
		if (row == null) {
			throw new java.lang.RuntimeException(
					String.format(Messages.ROW_NOT_FOUND, Integer
							.valueOf((rowIndex + 1))));
		} else {
			return row;
		}
	}

	/**
	 * The stream is opened as an OLE2 file system for HSSF, which reads the binary .xls format.
	 */
	private void loadWorkbook(java.io.InputStream stream) throws IOException {
		org.apache.poi.poifs.filesystem.POIFSFileSystem fileSystem = new org.apache.poi.poifs.filesystem.POIFSFileSystem(
				stream);
		_workbook = new org.apache.poi.hssf.usermodel.HSSFWorkbook(fileSystem);
	}

	/**
	 * Closes the stream even on failure, so callers must not reuse it.
	 */
	private void saveWorkbook(java.io.OutputStream stream) throws IOException {
		try {
			_workbook.write(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * The extra object follows the default fields only when the stored and changed bits are both
	 * set; readObject sees the same restored flags and so knows whether to expect it.
	 */
	private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		// Workbook contents are embedded when storing is enabled and there are unsaved changes;
		// null stands for a workbook that was never read
		if ((_flags & _flagStoredDirty) == _flagStoredDirty) {
			java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
			if (_workbook != null)
				saveWorkbook(buffer);
			stream.writeObject(_workbook == null ? null : buffer.toByteArray());
		}
	}

	/**
	 * defaultReadObject restores _flags first, so the same test picks the layout. Without embedded
	 * contents, a workbook that had been loaded is reread from _fileName; a failure there is only
	 * printed and leaves the instance unloaded.
	 */
	private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		if ((_flags & _flagStoredDirty) == _flagStoredDirty) {
			Object contents = stream.readObject();
			if (contents != null)
				loadWorkbook(new java.io.ByteArrayInputStream(((byte[]) contents)));
		} else {
			if ((_flags & _flagLoaded) == _flagLoaded) {
				try {
					readFile();
				} catch (Throwable error) {
					System.err.println(error.getMessage());
				}
			}
		}
	}

	private java.lang.String _fileName;

	/**
	 * Rebuilt by readObject from embedded bytes or by rereading the file.
	 */
	private transient org.apache.poi.hssf.usermodel.HSSFWorkbook _workbook;

	/**
	 * Holds the bit constants below.
	 */
	private int _flags;

	private static final int _flagLoaded = 1;

	private static final int _flagChanged = 2;

	private static final int _flagStored = 4;

	/**
	 * The stored and changed bits together; tests compare for equality, so both bits must be set.
	 */
	private static final int _flagStoredDirty = 6;

	/**
	 * These codes are compared directly with the int returned by POI's getCellType, so they must
	 * keep POI's numbering.
	 */
	public static final int CELL_TYPE_NUMERIC = 0;

	public static final int CELL_TYPE_STRING = 1;

	public static final int CELL_TYPE_FORMULA = 2;

	public static final int CELL_TYPE_BLANK = 3;

	public static final int CELL_TYPE_BOOLEAN = 4;

	public static final int CELL_TYPE_ERROR = 5;

	/**
	 * Compiled in the constructor and serialized with the instance.
	 */
	private final java.util.regex.Pattern _cellPattern;

	private static final long serialVersionUID = -6295880442986746704L;
}
