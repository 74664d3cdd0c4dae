/*
 * Holds the PDF path from the handler; the file may be missing if generation failed.
 */
package unnamed;

import java.io.File;

public class GenerateDespatchDocumentResult extends BaseResult{

	private final File file;

	public GenerateDespatchDocumentResult(File pdfFile) {
		this.file = pdfFile;
	}

	public File getFile() {
		return file;
	}
}
