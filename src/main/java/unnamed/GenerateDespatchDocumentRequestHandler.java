/*
 * Renders a stock transaction as a one-page Letter PDF in the app cache directory and returns that
 * file. handle gets the path from createPdfFile, creates the empty file, then writePdf draws in
 * order: organisation name, today's date, a rule, a details table, the line-item table with header
 * and total rows, and an optional signature block. Each element is placed below the one before by
 * carrying a running bottom y-coordinate from each drawOn result to the next. All row helpers
 * share one column width unit, so both tables line up.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pdfjet.Align;
import com.pdfjet.Cell;
import com.pdfjet.Color;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.Letter;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextLine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenerateDespatchDocumentRequestHandler extends AbstractHandler<GenerateDespatchDocumentRequest, GenerateDespatchDocumentResult> {


	/**
	 * Device-setting medium date format used for the transaction's date; the header date line uses
	 * the default Java date format instead.
	 */
	private final DateFormat dateFormat;
	private FarmRepository farmRepository;
	private Context context;

	private NumberFormat numberFormat;

	public GenerateDespatchDocumentRequestHandler(Context ctx, FarmRepository farmRepository) {
		this.farmRepository = farmRepository;
		dateFormat = android.text.format.DateFormat.getMediumDateFormat(ctx);

		this.context = ctx;

		numberFormat = NumberFormat.getInstance();

		// The pattern is applied only when the default formatter is a DecimalFormat; with it,
		// 1234.56 prints as 1,234.6 in an English locale.
		if(numberFormat instanceof DecimalFormat) {
			((DecimalFormat)numberFormat).applyPattern("#,##0.0");
		}


	}

	/**
	 * Returns cache/pdf/<transaction file name>.pdf after creating both folders and deleting any
	 * earlier file of that name, so the createNewFile call in handle can succeed; the file itself
	 * is not created here.
	 */
	private File createPdfFile( StockTransaction transaction )
	{
		String fileName = FileNameUtils.transactionFileName(transaction)+".pdf";


		File cachePath = context.getCacheDir();
		cachePath.mkdirs();
		File pdfPath = new File(cachePath,"pdf");
		pdfPath.mkdirs();
		File pdfFile = new File( pdfPath, fileName);


		if (pdfFile.exists()) {
			pdfFile.delete();
		}

		return pdfFile;
	}


	/**
	 * Builds one row whose cells always add up to 5 widths: code (1), description (2), then the
	 * price-slot and quantity-slot cells, both right-aligned and 1 width each; the price-slot cell
	 * comes before the quantity-slot cell.
	 */
	private List<Cell> createRowCells(float width, Font font, String code, String description, String quantity, String price, boolean showCode) {
		List<Cell> cells = new ArrayList<Cell>();
		float descriptionMultiplier = 3.0f;

		// Without the code column, the description grows from 2 to 3 widths, so the row still
		// spans 5.
		if(showCode) {
			Cell codeCell = new Cell(font, code );
			codeCell.setWidth(width);
			cells.add(codeCell);

			descriptionMultiplier = 2.0f;
		}

		Cell descriptionCell = new Cell(font, description );
		descriptionCell.setWidth(width*descriptionMultiplier);
		cells.add(descriptionCell);

		// align right
		Cell priceCell = new Cell(font, price);
		priceCell.setTextAlignment(Align.RIGHT);
		priceCell.setWidth(width);
		cells.add(priceCell);

		Cell quantityCell = new Cell(font,quantity);
		quantityCell.setWidth(width);
		quantityCell.setTextAlignment(Align.RIGHT);
		cells.add(quantityCell);

		return cells;
	}



	/**
	 * When showCode is set and the line has no code of its own, the product's code is used; an
	 * empty note falls back to the product name.
	 */
	private List<Cell> createLineItemCells(StockTransactionDetail item, float width, Font baseFont, boolean showCode)
	{
		String code = item.code;

		if(showCode && TextUtils.isEmpty(code))
		{
			code = item.product.code;
		}
		String description = item.note;

		if ( TextUtils.isEmpty(description))
		{
			description = item.product.name;
		}
        // Example: quantity 24 with crateSize 6 gives "24 (4x6)", and a null or 1 crate size gives
        // "24"; integer division drops remainders, so 25 with size 6 still shows 4x6.
        String summaryText = Integer.toString(item.quantity)+((item.crateSize!=null && item.crateSize > 1)?" ("+(item.quantity/item.crateSize)+"x"+Integer.toString(item.crateSize)+")":"");
		// The price slot gets unitWeight times quantity, e.g. 2.5 x 24 = 60, shown as 60.0.
		return createRowCells(width, baseFont, code, description, summaryText , numberFormat.format(item.unitWeight * item.quantity), showCode);
	}


	/**
	 * Label cell is 1 width and value cell 2 widths, so details rows span 3 of the 5 units.
	 */
	private List<Cell> createLabelValueCells(String label, String value, Font baseLabel, Font baseValue, float width) {
		List<Cell> cells = new ArrayList<Cell>();

		Cell labelCell= new Cell(baseLabel,label);
		labelCell.setWidth(width);
		cells.add(labelCell);

		Cell valueCell = new Cell(baseValue, value);
		valueCell.setWidth(width*2.0f);
		cells.add(valueCell);

		return cells;
	}
	/**
	 * Exceptions are printed and not rethrown; the unfinished file is deleted. The output stream is
	 * always closed in finally.
	 */
	private void writePdf( File pdfFile,StockTransaction transaction, String orgName)
	{
		FileOutputStream fos = null;
		try{

			fos = new FileOutputStream(pdfFile);
			PDF pdf = new PDF(fos);

			// All content is drawn on this one page.
			Page p = new Page(pdf, Letter.PORTRAIT);

			Font orgFont = new Font( pdf, CoreFont.HELVETICA_BOLD );
			orgFont.setSize(24);

			Font docFont = new Font( pdf, CoreFont.HELVETICA );
			docFont.setSize(14);

			Font sectionFont = new Font( pdf, CoreFont.HELVETICA_BOLD );
			sectionFont.setSize(14);

			Font fieldFont = new Font( pdf, CoreFont.HELVETICA_BOLD);
			fieldFont.setSize(10);

			Font bodyFont = new Font( pdf, CoreFont.HELVETICA );
			bodyFont.setSize(10);



			TextLine orgNameLine = new TextLine(orgFont,orgName);

			orgNameLine.setPosition(40,50);
			// Element 1 of the array that drawOn returns is used as the y below which the next
			// element goes.
			float bottom = orgNameLine.drawOn(p)[1];

			// Document date line
			TextLine dateLine = new TextLine(bodyFont,SimpleDateFormat.getDateInstance().format(new Date()));
			dateLine.setColor(Color.darkgray);
			dateLine.setPosition(40, bottom+10 );
			bottom = dateLine.drawOn(p)[1];

			// The rule runs from x 40 to 50 points short of the right edge, starting 4 and ending
			// 8 points below the date, so it slopes slightly.
			Line rule = new Line(40, bottom+4,p.getWidth()-50,bottom+8);
			rule.setWidth(1);

			rule.drawOn(p);

			// Direction Out is labelled as a delivery to a customer; any other direction is
			// labelled as a receipt from a supplier.
			boolean isDelivery		= transaction.direction==Direction.Out;


			TextLine diSectionLine = new TextLine( sectionFont, isDelivery?"Delivery Details":"Receipt Details" );
			diSectionLine.setPosition(40,bottom+30);

			bottom = diSectionLine.drawOn(p)[1];



			// Page width minus 80 points of margin, split into 5 column units that both tables
			// use.
			float fieldWidth = (p.getWidth()-80)/5;

			Table diTable = new Table();
			diTable.setPosition(40, bottom+10);

			List<List<Cell>> diTableData = new ArrayList<>();

			String userRole = isDelivery?"Customer":"Supplier";
			String userName = transaction.getSigner().name;
			diTableData.add(createLabelValueCells(userRole,userName,fieldFont,bodyFont,fieldWidth));

			diTableData.add(createLabelValueCells("Date", dateFormat.format(transaction.date), fieldFont,bodyFont, fieldWidth));

			diTableData.add(createLabelValueCells("Reference",transaction.reference, fieldFont,bodyFont, fieldWidth));

			if(!TextUtils.isEmpty(transaction.notes)) {
				diTableData.add(createLabelValueCells("Notes",transaction.notes, fieldFont, bodyFont, fieldWidth));
			}

			diTable.setData(diTableData);


			Point tableEnd = diTable.drawOn(p);
			bottom = tableEnd.getY();


			Table lineItemTable = new Table();
			lineItemTable.setPosition(40,bottom+10);

			// If any line has its own code, the code column is shown for every row, and lines
			// without a code fall back to their product's code.
			boolean anyWithCode = false;

			for(StockTransactionDetail sd : transaction.getDetails())
			{
				if(!TextUtils.isEmpty(sd.code))
				{
					anyWithCode = true;
					break;
				}
			}

			List<List<Cell>> lineData = new ArrayList();

			// Header row; the farm's currency heads the price slot.
			lineData.add(createRowCells(fieldWidth, fieldFont, "Code",  "Description", "Quantity", farmRepository.getFarm().currency.toString(), anyWithCode));

			for(StockTransactionDetail item : transaction.getDetails())
			{
				lineData.add(createLineItemCells(item,fieldWidth,bodyFont,anyWithCode));
			}

			// The total row shows the transaction's own weight, not a sum computed from the rows
			// above.
			lineData.add(createRowCells(fieldWidth, fieldFont,"","Total","",numberFormat.format(transaction.getWeight()),anyWithCode));


            // The 1 marks the first row as the table's header row.
            lineItemTable.setData(lineData,1);


			tableEnd = lineItemTable.drawOn(p);
			bottom = tableEnd.getY();


			// The block appears when there is signature data, a signer name, or both; the name
			// line is drawn in every one of these cases.
			if(!TextUtils.isEmpty(transaction.signatureData) || !TextUtils.isEmpty(transaction.signatureName))
			{
				TextLine signLine = new TextLine(sectionFont,"Signature");
				signLine.setPosition(40,bottom+30);


				bottom = signLine.drawOn(p)[1];

				if(!TextUtils.isEmpty(transaction.signatureData)) {

					// The signature data is rendered to a Bitmap, written as a PNG to a cache
					// file, then read back so the PDF can embed it as an image.
					File sigPath = new File(context.getCacheDir(),"signatures");
					sigPath.mkdir();

					File sigFile = new File(sigPath,"signature.png");

					if(sigFile.exists())
					{
						sigFile.delete();
					}

					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(sigFile, false));

					Bitmap bmp = SvgRenderer.renderSvg(transaction.signatureData);

					// If rendering gives no bitmap, the image is skipped and only the name line
					// follows.
					if(bmp!=null) {
						bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
						bos.close();

						BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sigFile));

						// PNG image data
						Image sig = new Image(pdf, bis, 1);
						// Scales the image to one third of the page width; e.g. a 600-point-wide
						// image on a 612-point Letter page is scaled by 204/600 = 0.34.
						sig.scaleBy((p.getWidth() / 3) / sig.getWidth());
						sig.setPosition(40,bottom+10);

						bottom = sig.drawOn(p)[1];

						// Cleanup temp file
						sigFile.deleteOnExit();
					}
				}

				TextLine signName = new TextLine(bodyFont,transaction.signatureName);
				signName.setPosition(40,bottom+10);
				signName.drawOn(p);

			}


			// Completes the document in the stream; an exception before this point sends control
			// to the catch, which deletes the file.
			pdf.flush();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			pdfFile.delete();
		}
		finally
		{
			if(fos!=null)
			{
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * A result holding the file path is always returned, even when creating or writing the file
	 * failed; after a failed write no file is there. Failures are only logged.
	 */
	@Override
	public GenerateDespatchDocumentResult handle(GenerateDespatchDocumentRequest request) {

		StockTransaction transaction = request.getRecord();
		// Any earlier file at this path was just deleted, so createNewFile normally returns true;
		// false leads to the exception thrown below.
		File pdfFile = createPdfFile(transaction);


		try {

			boolean created = pdfFile.createNewFile();
			if(created)
			{
				// The farm's name becomes the large heading at the top of the page.
				writePdf(pdfFile,transaction, farmRepository.getFarm().getName());
			}
			else
			{
				throw new Exception( "DespatchDocument: Unable to create cache file for pdf." );
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Failures are printed and also passed to Analytics with this class name.
			Analytics.logException(e, "GenerateDespatchDocumentRequestHandler");
		}

		return new GenerateDespatchDocumentResult(pdfFile);
	}
}
