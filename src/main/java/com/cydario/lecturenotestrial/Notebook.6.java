package com.cydario.lecturenotestrial;
import android.os.Build;
import java.io.File;

//this class handles the files that correspond to a notebook
public class Notebook {

	//directory where the files relating to a notebook are stored
	private File directory = null;
	//width of the pages in pixels
	private int paperWidth = 0;
	//height of the pages in pixels
	private int paperHeight = 0;
	//page number of page in focus
	private int pageInFocus = 1;
	//number of layers into which the notebook pages are split
	private int numberOfLayers = 1;
	//number of pages in the notebook
	private int numberOfPages = 0;
	//flag that says if there are pages in notebook
	private boolean hasAtLeastOnePage = false;
	//flag that says that the pages of the notebook have been modified (pages deleted or moved)
	private boolean modified = false;
	//flag that says that the notebook is allowed to have launcher icons and widgets
	private boolean launcherIconsAndWidgets = true;

	//add a fake page at the end of the notebook
	//returns true if successful
	public boolean addFakePage(){
		//do not add pages beyond the maximum number of pages
		if(numberOfPages >= 8)
			return false;
		//do nothing if the paper size is not known
		if((paperWidth <= 0) || (paperHeight <= 0))
			return false;
		//the success of the method is kept in a flag
		boolean writeSuccess = true;
		// The loop condition stops at the first failed layer, so later layers of the new page are
		// never attempted once one write fails.
		for(int i = 1; (writeSuccess && (i <=  numberOfLayers)); i++){
			writeSuccess &= writeFakeBitmapToFile(numberOfPages + 1, i);
		}
		//if it failed, then delete the files already written
		if(!writeSuccess){
			// Cleanup walks every layer, not only those written, because the write loop may have
			// stopped partway; missing files are skipped by the exists check.
			for(int i = 1; i <= numberOfLayers; i++){
				File doomedFile;
				if(i == 1)
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + ".png");
				else
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + "_" + i + ".png");
				if(doomedFile.exists())
					doomedFile.delete();
			}
		}
		else{
			//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of all pages
			if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
				// This runs only after every layer was written, and it covers the pages that
				// existed before the new one, which at this point are still 1..numberOfPages.
				for (int i = 1; i <= numberOfPages; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
			// The count is raised only after all layer files exist, so a failed add leaves
			// numberOfPages and the focus unchanged.
			numberOfPages++;
			hasAtLeastOnePage = true;
			//if it the first page, move focus to page 1
			if(numberOfPages == 1)
				pageInFocus = 1;
		}
		return writeSuccess;
	}
	
	//add a number of new empty pages at the end of the notebook
	//returns true if successful
	public boolean addPages(int numPages){
		//do not add pages beyond the maximum number of pages
		if((numberOfPages + numPages) > 8)
			return false;
		//create an empty file
		if(!createEmptyBitmapFile())
			return false;
		//then copy it for the number of additional pages
		//the success of the method is kept in a flag
		boolean writeSuccess = true;
		// The first new page is written on its own, before the counter moves. The new page number
		// is numberOfPages + 1, with layer 1 as "pageN.png" and layer j > 1 as "pageN_j.png".
		for(int j = 1; (writeSuccess && (j <=  numberOfLayers)); j++){
			writeSuccess &= copyEmptyBitmapFile(numberOfPages + 1, j);
		}
		//if it failed, then delete the the newly created files
		if(!writeSuccess){
			// Rollback covers all layers, and also the thumbnail of that page number, in case one
			// was left there.
			for(int j = 1; j <= numberOfLayers; j++){
				File doomedFile;
				if(j == 1)
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + ".png");
				else
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + "_" + j + ".png");
				if(doomedFile.exists())
					doomedFile.delete();
			}
			//and the thumbnail of the page
			File doomedThumbnail = new File(directory, "thumbnail" + (numberOfPages + 1) + ".png");
			if(doomedThumbnail.exists())
				doomedThumbnail.delete();
		}
		else{
			//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of all pages
			if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
				// The custom paper files are cleared for the pages that existed before, because
				// the counter has not been raised yet.
				for (int i = 1; i <= numberOfPages; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
			// The counter is raised for the first new page before the rest are copied. That is why
			// the loop below uses numberOfPages + i. For example, with 3 pages and numPages = 3,
			// page 4 is written first, the counter becomes 4, and the loop writes pages 5 and 6 (i
			// = 1, 2).
			numberOfPages++;
			hasAtLeastOnePage = true;
			//if it the first page, move focus to page 1
			if(numberOfPages == 1)
				pageInFocus = 1;
			//and copy of the same empty bitmap file for the rest of the pages
			if(numPages > 1){
				// The outer and inner conditions both check writeSuccess, so copying stops at the
				// first failed layer of any page.
				for(int i = 1; (writeSuccess && (i <  numPages)); i++){
					for(int j = 1; (writeSuccess && (j <=  numberOfLayers)); j++){
						writeSuccess &= copyEmptyBitmapFile(numberOfPages + i, j);
					}
				}
				//if it failed, then delete the the newly created files
				if(!writeSuccess){
					// Only the extra pages are rolled back here. The first new page stays and
					// stays counted, so on a partial failure the method returns false even though
					// one page was added.
					for(int i = 1; i < numPages; i++){
						for(int j = 1; j <= numberOfLayers; j++){
							File doomedFile;
							if(j == 1)
								doomedFile = new File(directory, "page" + (numberOfPages + i) + ".png");
							else
								doomedFile = new File(directory, "page" + (numberOfPages + i) + "_" + j + ".png");
							if(doomedFile.exists())
								doomedFile.delete();
						}
						//and the thumbnail of the page
						File doomedThumbnail = new File(directory, "thumbnail" + (numberOfPages + i) + ".png");
						if(doomedThumbnail.exists())
							doomedThumbnail.delete();
					}
				}
				else
					numberOfPages += (numPages - 1);
			}
		}
		return writeSuccess;
	}

	//deletes one page
	//returns true if successful
	public boolean deletePage(int pageToBeRemoved){
		//the page has to exist
		if((pageToBeRemoved < 1) || (pageToBeRemoved > numberOfPages))
			return false;
		// The modified flag is set before any file is touched, so it stays set even if a rename
		// later fails.
		modified = true;
		for(int i = 1; i <=  numberOfLayers; i++){
			File existingFile, newFile;
			if(i == 1)
				existingFile = new File(directory, "page" + pageToBeRemoved + ".png");
			else
				existingFile = new File(directory, "page" + pageToBeRemoved + "_" + i + ".png");
			// The deleted page's file is removed first, which frees its name for the shift that
			// follows.
			if(existingFile.exists())
				existingFile.delete();

			// Pages are renamed in ascending order, so each target name p-1 has already been
			// vacated by the previous step. Going descending would rename onto files that still
			// exist.
			for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
				if(i == 1)
					existingFile = new File(directory, "page" + p + ".png");
				else
					existingFile = new File(directory, "page" + p + "_" + i + ".png");
				if(i == 1)
					newFile = new File(directory, "page" + (p-1) + ".png");
				else
					newFile = new File(directory, "page" + (p-1) + "_" + i + ".png");
				if(existingFile.exists())
					existingFile.renameTo(newFile);
			}
		}
		//tries to delete the thumbnail
		File existingFile = new File(directory, "thumbnail" + pageToBeRemoved + ".png");
		if(existingFile.exists())
			existingFile.delete();
		//rewrite the thumbnails for the remaining pages: when the page number is lower than the requested
		//page to be removed, that file remains the same. But when the number is higher, the file is supposed
		//to have one less value
		File newFile;
		// The same ascending shift is used for thumbnails. Page numbers below the removed page
		// keep their names.
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "thumbnail" + p + ".png");
			newFile = new File(directory, "thumbnail" + (p-1) + ".png");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
		}
		//if the first page is deleted, also delete the notebook thumbnail
		if(pageToBeRemoved == 1){
			// The notebook thumbnail appears to come from page 1, so it is dropped whenever page 1
			// changes.
			existingFile = new File(directory, "thumbnail.png");
			if(existingFile.exists())
				existingFile.delete();
		}

		//deletes the text file of the page and its numbered files, stopping at the first missing number
		File textFile = new File(directory, "text" + pageToBeRemoved + ".txt");
		if(textFile.exists())
			textFile.delete();
		// Numbered text files are handled only from _1 upward until the first missing number. A
		// file after a gap, such as _3 when _2 is absent, is neither deleted nor renamed.
		int layer = 1;
		while(layer > 0){
			textFile = new File(directory, "text" + pageToBeRemoved + "_" + layer + ".txt");
			if(textFile.exists()){
				textFile.delete();
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "text" + p + ".txt");
			newFile = new File(directory, "text" + (p-1) + ".txt");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
			// Each page's numbered files are shifted independently. Any numbered file left behind
			// at the old number would then be picked up as belonging to the page that takes that
			// number.
			layer = 1;
			while(layer > 0){
				existingFile = new File(directory, "text" + p + "_" + layer + ".txt");
				newFile = new File(directory, "text" + (p-1) + "_" + layer + ".txt");
				if(existingFile.exists()){
					existingFile.renameTo(newFile);
					layer++;
				}
				else{
					layer = -1;
				}
			}
		}
		//deletes the style files of the text
		File styleFile = new File(directory, "text" + pageToBeRemoved + ".style");
		if(styleFile.exists())
			styleFile.delete();
		layer = 1;
		while(layer > 0){
			styleFile = new File(directory, "text" + pageToBeRemoved + "_" + layer + ".style");
			if(styleFile.exists()){
				styleFile.delete();
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "text" + p + ".style");
			newFile = new File(directory, "text" + (p-1) + ".style");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
			layer = 1;
			while(layer > 0){
				existingFile = new File(directory, "text" + p + "_" + layer + ".style");
				newFile = new File(directory, "text" + (p-1) + "_" + layer + ".style");
				if(existingFile.exists()){
					existingFile.renameTo(newFile);
					layer++;
				}
				else{
					layer = -1;
				}
			}
		}
		//deletes the text box files
		layer = 1;
		// Box files exist only in numbered form, starting at _1, so there is no unnumbered file to
		// delete.
		while(layer > 0){
			File textBoxParameterFile = new File(directory, "text" + pageToBeRemoved + "_" + layer + ".box");
			if(textBoxParameterFile.exists()){
				textBoxParameterFile.delete();
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			layer = 1;
			while(layer > 0){
				File textBoxParameterFile = new File(directory, "text" + p + "_" + layer + ".box");
				File textBoxParameterFileNew = new File(directory, "text" + (p-1) + "_" + layer + ".box");
				if(textBoxParameterFile.exists()){
					textBoxParameterFile.renameTo(textBoxParameterFileNew);
					layer++;
				}
				else{
					layer = -1;
				}
			}
		}
		//delete the key file of the page
		File keyFile = new File(directory, "key" + pageToBeRemoved + ".txt");
		if(keyFile.exists())
			keyFile.delete();
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "key" + p + ".txt");
			newFile = new File(directory, "key" + (p-1) + ".txt");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
		}
		//delete the UUID file of the page
		File uuidFile = new File(directory, "uuid" + pageToBeRemoved + ".txt");
		if(uuidFile.exists())
			uuidFile.delete();
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "uuid" + p + ".txt");
			newFile = new File(directory, "uuid" + (p-1) + ".txt");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
		}
		//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of all pages
		if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
			// Custom paper files are cleared for every page, because every page after the removed
			// one changes its number.
			for (int i = 1; i <= numberOfPages; i++){
				File customPaperFile = new File(directory, "custompaper" + i + ".png");
				if (customPaperFile.exists())
					customPaperFile.delete();
			}
		}

		// When the last page is removed, the count becomes 0 and the focus below is clamped to 0.
		numberOfPages--;
		if(numberOfPages > 0){
			hasAtLeastOnePage = true;
		}
		else{
			hasAtLeastOnePage = false;
		}
		// The focus is clamped only when it falls past the new end. A focus page after the removed
		// page keeps its number and so now refers to the following page.
		if(pageInFocus > numberOfPages)
			pageInFocus = numberOfPages;
		return true;
	}

	//moves one page to another position in the notebook
	//returns true if successful
	public boolean movePage(int pageToBeMoved, int moveToPosition){
		//both positions have to be existing pages
		if((pageToBeMoved < 1) || (pageToBeMoved > numberOfPages) || (moveToPosition < 1) || (moveToPosition > numberOfPages))
			return false;
		//moves them: first the 'paper'
		//three steps: rename the files of 'pageToBeMoved' to the temporary page 0, shift the intermediate files,
		//then rename the temporary files to 'moveToPosition'
		modified = true;
		// Page number 0 is the temporary slot, which is valid because real pages start at 1. A
		// leftover "page0" file from an earlier interrupted move would be overwritten or block the
		// rename here.
		for(int i = 1; i <=  numberOfLayers; i++){
			File existingFile, newFile, temporaryFile;
			if(i == 1)
				existingFile = new File(directory, "page" + pageToBeMoved + ".png");
			else
				existingFile = new File(directory, "page" + pageToBeMoved + "_" + i + ".png");
			// The temporary name follows the same layer rule as real pages: no suffix for layer 1,
			// and "_i" for other layers.
			if(i == 1)
				temporaryFile = new File(directory, "page0.png");
			else
				temporaryFile = new File(directory, "page0_" + i + ".png");
			if(existingFile.exists())
				existingFile.renameTo(temporaryFile);
			//if it moved forward
			if(pageToBeMoved < moveToPosition){
				// When moving forward, ascending order shifts each page down one into the name
				// just vacated. For example, moving 2 to 5 renames 3→2, 4→3, 5→4, then 0→5.
				for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
					if(i == 1)
						existingFile = new File(directory, "page" + p + ".png");
					else
						existingFile = new File(directory, "page" + p + "_" + i + ".png");
					if(i == 1)
						newFile = new File(directory, "page" + (p-1) + ".png");
					else
						newFile = new File(directory, "page" + (p-1) + "_" + i + ".png");
					if(existingFile.exists())
						existingFile.renameTo(newFile);

				}
			}	//else, if it moved backwards
			else if(pageToBeMoved > moveToPosition){
				// When moving backward, descending order is needed for the same reason. For
				// example, moving 5 to 2 renames 4→5, 3→4, 2→3, then 0→2.
				for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
					if(i == 1)
						existingFile = new File(directory, "page" + p + ".png");
					else
						existingFile = new File(directory, "page" + p + "_" + i + ".png");
					if(i == 1)
						newFile = new File(directory, "page" + (p+1) + ".png");
					else
						newFile = new File(directory, "page" + (p+1) + "_" + i + ".png");
					if(existingFile.exists())
						existingFile.renameTo(newFile);
				}
			}
			//now move the file from the temporary location to the 'moveToPosition' location
			if(i == 1)
				existingFile = new File(directory, "page" + moveToPosition + ".png");
			else
				existingFile = new File(directory, "page" + moveToPosition + "_" + i + ".png");
			// The temporary file is placed last, after the shift has freed the moveToPosition
			// name.
			if(temporaryFile.exists())
				temporaryFile.renameTo(existingFile);
		}
		//then the thumbnails, in the same three steps
		File existingFile, newFile, temporaryFile;
		// Thumbnails go through the same three steps with "thumbnail0.png" as the temporary slot.
		existingFile = new File(directory, "thumbnail" + pageToBeMoved + ".png");
		temporaryFile = new File(directory, "thumbnail0.png");
		if(existingFile.exists())
			existingFile.renameTo(temporaryFile);
		//if it moved forward
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				existingFile = new File(directory, "thumbnail" + p + ".png");
				newFile = new File(directory, "thumbnail" + (p-1) + ".png");
				if(existingFile.exists())
					existingFile.renameTo(newFile);
			}
		}	//else, if it moved backwards
		else if(pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				existingFile = new File(directory, "thumbnail" + p + ".png");
				newFile = new File(directory, "thumbnail" + (p+1) + ".png");
				if(existingFile.exists())
					existingFile.renameTo(newFile);
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		existingFile = new File(directory, "thumbnail" + moveToPosition + ".png");
		if(temporaryFile.exists())
			temporaryFile.renameTo(existingFile);
		//if the first page changes, delete the notebook thumbnail
		if((pageToBeMoved == 1) || (moveToPosition == 1)){
			existingFile = new File(directory, "thumbnail.png");
			if(existingFile.exists())
				existingFile.delete();
		}
		//then the text
		File existingTextFile, newTextFile;
		// For text, the unnumbered file and every numbered file up to the first gap are parked
		// under page 0. The "text0" names must be free for this to work.
		File temporaryTextFile = new File(directory, "text" + 0 + ".txt");
		existingTextFile = new File(directory, "text" + pageToBeMoved  + ".txt");
		if(existingTextFile.exists())
			existingTextFile.renameTo(temporaryTextFile);
		//and its numbered files, stopping at the first missing number
		int layer = 1;
		while(layer > 0){
			existingTextFile = new File(directory, "text" + pageToBeMoved + "_" + layer + ".txt");
			newTextFile = new File(directory, "text" + 0 + "_" + layer + ".txt");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		// When pageToBeMoved equals moveToPosition, neither shift branch runs, and the parked
		// files go straight back to their original names.
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				existingTextFile = new File(directory, "text" + p + ".txt");
				newTextFile = new File(directory, "text" + (p-1) + ".txt");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".txt");
					newTextFile = new File(directory, "text" + (p-1) + "_" + layer + ".txt");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				existingTextFile = new File(directory, "text" + p + ".txt");
				newTextFile = new File(directory, "text" + (p+1) + ".txt");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".txt");
					newTextFile = new File(directory, "text" + (p+1) + "_" + layer + ".txt");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		existingTextFile = new File(directory, "text" + moveToPosition + ".txt");
		if(temporaryTextFile.exists())
			temporaryTextFile.renameTo(existingTextFile);
		//and its numbered files
		layer = 1;
		// The parked numbered files are restored until the first missing number, which matches the
		// count that was parked above.
		while(layer > 0){
			existingTextFile = new File(directory, "text" + 0 + "_" + layer + ".txt");
			newTextFile = new File(directory, "text" + moveToPosition + "_" + layer + ".txt");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//and the style of the text
		File temporaryStyleFile = new File(directory, "text" + 0 + ".style");
		existingTextFile = new File(directory, "text" + pageToBeMoved + ".style");
		if(existingTextFile.exists())
			existingTextFile.renameTo(temporaryStyleFile);
		layer = 1;
		while(layer > 0){
			existingTextFile = new File(directory, "text" + pageToBeMoved + "_" + layer + ".style");
			newTextFile = new File(directory, "text" + 0 + "_" + layer + ".style");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				existingTextFile = new File(directory, "text" + p + ".style");
				newTextFile = new File(directory, "text" + (p-1) + ".style");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".style");
					newTextFile = new File(directory, "text" + (p-1) + "_" + layer + ".style");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				existingTextFile = new File(directory, "text" + p + ".style");
				newTextFile = new File(directory, "text" + (p+1) + ".style");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".style");
					newTextFile = new File(directory, "text" + (p+1) + "_" + layer + ".style");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		existingTextFile = new File(directory, "text" + moveToPosition + ".style");
		if(temporaryStyleFile.exists())
			temporaryStyleFile.renameTo(existingTextFile);
		//and its numbered files
		layer = 1;
		while(layer > 0){
			existingTextFile = new File(directory, "text" + 0 + "_" + layer + ".style");
			newTextFile = new File(directory, "text" + moveToPosition + "_" + layer + ".style");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//then the text boxes
		layer = 1;
		// Box files have no unnumbered form, so only the numbered series is parked.
		while(layer > 0){
			File pageToBeRemovedTextBoxFile = new File(directory, "text" + pageToBeMoved + "_" + layer + ".box");
			File temporaryTextBoxFile = new File(directory, "text" + 0 + "_" + layer + ".box");
			if(pageToBeRemovedTextBoxFile.exists()){
				pageToBeRemovedTextBoxFile.renameTo(temporaryTextBoxFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				layer = 1;
				while(layer > 0){
					File textBoxFile = new File(directory, "text" + p + "_" + layer + ".box");
					File newTextBoxFile = new File(directory, "text" + (p-1) + "_" + layer + ".box");
					if(textBoxFile.exists()){
						textBoxFile.renameTo(newTextBoxFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				layer = 1;
				while(layer > 0){
					File textBoxFile = new File(directory, "text" + p + "_" + layer + ".box");
					File newTextBoxFile = new File(directory, "text" + (p+1) + "_" + layer + ".box");
					if(textBoxFile.exists()){
						textBoxFile.renameTo(newTextBoxFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}
		//now move the files from the temporary location to the 'moveToPosition' location
		layer = 1;
		while(layer > 0){
			File temporaryTextBoxFile = new File(directory, "text" + 0 + "_" + layer + ".box");
			File textBoxFile = new File(directory, "text" + moveToPosition + "_" + layer + ".box");
			if(temporaryTextBoxFile.exists()){
				temporaryTextBoxFile.renameTo(textBoxFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//then the key files
		File pageToBeRemovedKeyFile = new File(directory, "key" + pageToBeMoved + ".txt");
		// Key and UUID files have one file per page, so each is parked, shifted and restored
		// without a layer loop.
		File temporaryKeyFile = new File(directory, "key" + 0 + ".txt");
		if(pageToBeRemovedKeyFile.exists())
			pageToBeRemovedKeyFile.renameTo(temporaryKeyFile);
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				File keyFile = new File(directory, "key" + p + ".txt");
				File newKeyFile = new File(directory, "key" + (p-1) + ".txt");
				if(keyFile.exists())
					keyFile.renameTo(newKeyFile);
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				File keyFile = new File(directory, "key" + p + ".txt");
				File newKeyFile = new File(directory, "key" + (p+1) + ".txt");
				if(keyFile.exists())
					keyFile.renameTo(newKeyFile);
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		pageToBeRemovedKeyFile = new File(directory, "key" + moveToPosition + ".txt");
		if(temporaryKeyFile.exists())
			temporaryKeyFile.renameTo(pageToBeRemovedKeyFile);
		//finally, the UUID files
		File pageToBeRemovedUUIDFile = new File(directory, "uuid" + pageToBeMoved + ".txt");
		File temporaryUUIDFile = new File(directory, "uuid" + 0 + ".txt");
		if(pageToBeRemovedUUIDFile.exists())
			pageToBeRemovedUUIDFile.renameTo(temporaryUUIDFile);
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				File uuidFile = new File(directory, "uuid" + p + ".txt");
				File newUUIDFile = new File(directory, "uuid" + (p-1) + ".txt");
				if(uuidFile.exists())
					uuidFile.renameTo(newUUIDFile);
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				File uuidFile = new File(directory, "uuid" + p + ".txt");
				File newUUIDFile = new File(directory, "uuid" + (p+1) + ".txt");
				if(uuidFile.exists())
					uuidFile.renameTo(newUUIDFile);
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		pageToBeRemovedUUIDFile = new File(directory, "uuid" + moveToPosition + ".txt");
		if(temporaryUUIDFile.exists())
			temporaryUUIDFile.renameTo(pageToBeRemovedUUIDFile);
		//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of the pages in the moved range
		if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
			// Only pages inside the moved range change content, so custom paper is cleared over
			// that range inclusive of both ends. For example, moving 2 to 5 clears pages 2 to 5.
			if(pageToBeMoved < moveToPosition){
				for (int i = pageToBeMoved; i <= moveToPosition; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
			else if (pageToBeMoved > moveToPosition){
				for (int i = moveToPosition; i <= pageToBeMoved; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
		}
		// The return value is always true once the bounds check passes. Individual rename results
		// are not checked.
		return true;
	}

}
