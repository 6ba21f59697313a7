package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class ChangeNotebookActivity extends Activity
{

	private boolean useDarkTheme = false;
	private int dialogSize = 0;

	private boolean useElaborateIcons = false;

	private String oldPath = "";
	private String oldName = "Notebook";
	private String path = "";
	private String name = "Notebook";
	private long changeTimeStamp = 0;

	private Notebook.PaperPattern oldPattern = Notebook.defaultPattern;
	private boolean oldTextLayerSettings = false;
	private boolean changes = false;
	private Advancement advancement = null;

	private float screenDensityScale = 1f;
	private final Paint bitmapFilterDither = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

	private int width = 1280;
	private int height = 1811;
	private boolean zoomOn = false;
	private float zoom = 1f;
	private Notebook.PaperPattern pattern = Notebook.defaultPattern;
	private float scale = 0.5f;
	private boolean textLayerSettings = false;
	private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
	private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
	private float textLayerFontSize = 100f;
	private int textLayerFontColor = 0;
	private float textLayerLeftMargin = 0.005f;
	private float textLayerTopMargin = 0.005f;
	private float textLayerRightMargin = 0.005f;
	private float textLayerBottomMargin = 0.005f;
	private String imageBitmapUriString = "";
	private Bitmap imageBitmap = null;
	private String customPaperJavaScript = "";
	private int paperColor = 0;
	private int patternColor = 0;
	private int coverColor = 0;
	private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
	private String coverImageBitmapUriString = "";
	private Bitmap coverImageBitmap = null;
	private NotebookCoverView coverView = null;
	private BitmapCoverWithNameView bitmapView = null;
	private PaperView paperView = null;
	private TextView pathView = null;
	private EditText nameView = null;
	private CheckBox paperZoomOn = null;
	private SeekBar paperPatternSize = null;
	private TextView paperPatternSizeText = null;
	private ColorPickerView paperColorPicker = null;
	private ColorPickerView patternColorPicker = null;
	private TextView patternColorPickerText = null;
	private TextView patternColorPickerTextRed = null;
	private TextView patternColorPickerTextGreen = null;
	private TextView patternColorPickerTextBlue = null;
	private ColorPickerView coverColorPicker = null;
	private RadioGroup paperGroupPlainRuled = null;
	private RadioGroup paperGroupCheckeredImage = null;
	private RadioGroup paperGroupCustom = null;
	private TextView changeItem = null;
	private boolean customMenuItemsSet = false;

	private Communication communicationShown = null;

	private final View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.changenotebook_cancel:
					// On cancel, the original full name is stored as justClosed: the bare name on
					// the board, otherwise path plus separator plus name.
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
					setResult(RESULT_CANCELED);
					finish();
					break;
				case R.id.changenotebook_name_help:
					Communication.Builder builderHelp = new Communication.Builder(ChangeNotebookActivity.this);
					builderHelp.setMessage(EditableTools.formatParagraphs(getString(R.string.notebooknamehelp_message))).setCancelable(true).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							communicationShown = null;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							communicationShown = null;
						}
					});
					Communication alertHelp = builderHelp.create();
					alertHelp.setTitle(R.string.notebooknamehelp_title);
					communicationShown = alertHelp;
					alertHelp.show();
					break;
				case R.id.changenotebook_name_time_stamp:
					// With override on, the time stamp replaces the whole name; otherwise it
					// replaces only the selected text.
					int timeStampVariant = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebooksBoard:timeStampVariant", -1);
					boolean timeStampOverride = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true);
					// -1 means no variant is stored, and variant 0 is then used.
					String timeStampLabel = StringTools.getFileTimeStamps()[(timeStampVariant != -1) ? timeStampVariant : 0];
					int nameLength;
					if (timeStampOverride)
					{
						name = timeStampLabel;
						nameLength = timeStampLabel.length();
					}
					else
					{
						// Replace the current selection by the time stamp
						String currentName = nameView.getText().toString();
						// Selection bounds are ordered with min/max, so a backwards selection
						// works. Both are clamped to 0..length; for example, a selection of -1
						// becomes 0, and an end beyond the text becomes its length.
						int nameStart = Math.min(Math.max(Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), currentName.length());
						int nameEnd = Math.min(Math.max(Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), currentName.length());
						name = currentName.substring(0, nameStart) + timeStampLabel + currentName.substring(nameEnd);
						// The cursor goes directly after the inserted time stamp. For "ab|cd" with
						// the stamp "X", the result is "abXcd" with the cursor at 3.
						nameLength = nameStart + timeStampLabel.length();
					}
					nameView.setText(name);
					nameView.setSelection(nameLength);
					nameView.setError(null);
					// A name is invalid when it is empty, "." or "..", or contains a separator. It
					// is also invalid when it is taken at the target path, which is checked only
					// if the path or name differs from the original. The size must be 100 or more
					// and no more than the notebook maxima. The same rule is repeated in the
					// folder picker and in the change button.
					boolean somethingWrong = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
					if (customMenuItemsSet)
					{
						changeItem.setEnabled(!somethingWrong);
						if (Build.VERSION.SDK_INT >= 14)
						{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
						else
						{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
					}
					// Nonzero only while the input is invalid: uptime plus one second. Zero means
					// the current input is valid.
					changeTimeStamp = somethingWrong ? SystemClock.uptimeMillis() + 1000 : 0;
					break;
				case R.id.changenotebook_path_change:
					final List<String> pathList = Folder.getAllFolders(ChangeNotebookActivity.this);
					if (pathList.size() >= 0)
					{
						// First entry stands for the notebooks board itself
						final String[] paths = new String[pathList.size() + 1];
						paths[0] = getString(R.string.general_notebooksboard);
						for (int i = 0, j = 1; i < pathList.size(); i++, j++)
						{paths[j] = pathList.get(i);}

						if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeNotebookActivity.this))
						{
							// Sorting starts at index 1, so the notebooks board entry always stays
							// first.
							SortTools.quickSortAlphabetical(paths, 1, paths.length - 1);
						}
						else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeNotebookActivity.this))
						{
							if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
							{SortTools.quickSortInverseAlphabeticalNumerical(paths, 1, paths.length - 1);}
							else
							{SortTools.quickSortAlphabeticalNumerical(paths, 1, paths.length - 1);}
						}
						else
						{
							if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeNotebookActivity.this))
							{SortTools.quickSortInverseAlphabetical(paths, 1, paths.length - 1);}
							else
							{SortTools.quickSortAlphabetical(paths, 1, paths.length - 1);}
						}

						// Margin, icon size and padding all scale with screen density and the
						// chosen dialog size, so icons match the text height.
						int margin = (int) (screenDensityScale * 2f * LectureNotes.dialogSizeFraction[dialogSize]);
						final TextView[] pathTextViews = new TextView[paths.length];
						int iconSize = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
						int iconPadding = (int) (screenDensityScale * 5f / 18f * LectureNotes.textSize[dialogSize]);
						final Rect iconDestinationRect = new Rect(0, 0, iconSize, iconSize);
						int folderIconCounter = 0;
						for (int i = 0; i < paths.length; i++)
						{
							pathTextViews[i] = new TextView(ChangeNotebookActivity.this);
							if (i == 0)
							{
								if (oldPath.isEmpty())
								{
									// A narrow space is appended when the default typeface only
									// fakes italic, before the italic span is applied.
									String extendedContent = getString(R.string.general_notebooksboard) + ((EditableTools.isDefaultTypefaceFakeItalic()) ? "\u2006" : "");
									Editable extendedText = new SpannableStringBuilder(extendedContent);
									extendedText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, extendedContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									// The superscript one marks the current location and matches
									// the footnote in bottomText.
									extendedText.append("\u00b9");
									pathTextViews[0].setText(extendedText);
								}
								else
								{
									String styledContent = getString(R.string.general_notebooksboard);
									Spannable styledText = new SpannableStringBuilder(styledContent);
									styledText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, styledContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									pathTextViews[0].setText(styledText);
								}
							}
							else
							{pathTextViews[i].setText((oldPath.equals(paths[i])) ? (paths[i] + "\u00b9") : paths[i]);}
							pathTextViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
							pathTextViews[i].setCompoundDrawablePadding(iconPadding);
							if (i == 0)
							{
								// A transparent placeholder of icon size keeps entries without an
								// icon aligned with those that have one.
								ShapeDrawable nothingDrawable = new ShapeDrawable();
								nothingDrawable.setIntrinsicWidth(iconSize);
								nothingDrawable.setIntrinsicHeight(iconSize);
								nothingDrawable.setAlpha(0);
								pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(nothingDrawable, null, null, null);
							}
							else
							{
								Bitmap iconBitmap = Folder.readIconBitmapFromFile(ChangeNotebookActivity.this, paths[i]);
								// Create at most ten missing folder icons
								if ((iconBitmap == null) && (folderIconCounter++ < 10))
								{iconBitmap = NotebookFolderIcon.getFolderIcon(ChangeNotebookActivity.this, new Folder(ChangeNotebookActivity.this, paths[i]), useElaborateIcons);}
								if (iconBitmap != null)
								{
									Bitmap smallIconBitmap = BitmapTools.rescaleBitmap(iconBitmap, iconSize);
									Bitmap roundIconBitmap = null;
									try
									{
										// The icon is drawn into a fresh bitmap of exactly
										// iconSize. If memory runs out, a transparent placeholder
										// is used instead.
										roundIconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
									}
									catch (OutOfMemoryError oome)
									{
										// No icon shown if not enough memory
									}
									if (roundIconBitmap != null)
									{
										new Canvas(roundIconBitmap).drawBitmap(smallIconBitmap, null, iconDestinationRect, bitmapFilterDither);
										BitmapDrawable roundIconDrawable = new BitmapDrawable(getResources(), roundIconBitmap);
										pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(roundIconDrawable, null, null, null);
									}
									else
									{
										ShapeDrawable nothingDrawable = new ShapeDrawable();
										nothingDrawable.setIntrinsicWidth(iconSize);
										nothingDrawable.setIntrinsicHeight(iconSize);
										nothingDrawable.setAlpha(0);
										pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(nothingDrawable, null, null, null);
									}
									// The rescaled icon is recycled once it has been drawn into
									// the copy. Any failure while recycling is ignored.
									try
									{
										smallIconBitmap.recycle();
									}
									catch (Exception e)
									{
									}
									catch (Error e)
									{
									}
								}
								else
								{
									ShapeDrawable nothingDrawable = new ShapeDrawable();
									nothingDrawable.setIntrinsicWidth(iconSize);
									nothingDrawable.setIntrinsicHeight(iconSize);
									nothingDrawable.setAlpha(0);
									pathTextViews[i].setCompoundDrawablesWithIntrinsicBounds(nothingDrawable, null, null, null);
								}
							}
							pathTextViews[i].setPadding(margin * 2, margin, margin * 2, margin);
						}

						TextView topText = new TextView(ChangeNotebookActivity.this);
						topText.setText(R.string.notebooksboard_move_notebook_title);
						topText.setTextSize(LectureNotes.textSize[dialogSize]);
						topText.setTag("TAG_TEXTVIEW_LONG_TEXT");

						TextView bottomText = new TextView(ChangeNotebookActivity.this);
						bottomText.setText("\u00b9" + getString(R.string.general_current_folder));
						bottomText.setTextSize(LectureNotes.textSize[dialogSize]);
						bottomText.setTag("TAG_TEXTVIEW_LONG_TEXT");

						ListView list = new ListView(ChangeNotebookActivity.this);
						list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
						list.setPadding(0, margin, 0, margin);
						list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
						list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
						list.setAdapter(new ViewAdapter(ChangeNotebookActivity.this, pathTextViews));

						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout layout = new LinearLayout(ChangeNotebookActivity.this);
						layout.setLayoutParams(layoutParams);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(topText);
						layout.addView(list);
						layout.addView(bottomText);
						Communication.Builder builderCode = new Communication.Builder(ChangeNotebookActivity.this);
						builderCode.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								communicationShown = null;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog)
							{
								communicationShown = null;
							}
						});
						final Communication communicationCode = builderCode.create();
						communicationCode.setTitle(R.string.general_move_notebook);
						communicationCode.setView(layout);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								communicationCode.dismiss();
								communicationShown = null;
								// Position 0, or a position out of range, gives an empty path,
								// which stands for the notebooks board itself.
								path = (position > 0) && (position < paths.length) ? paths[position] : "";
								if (path.isEmpty())
								{
									String styledContent = getString(R.string.general_notebooksboard);
									Spannable styledText = new SpannableStringBuilder(styledContent);
									styledText.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, styledContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									pathView.setText(styledText);
								}
								else
								{pathView.setText(path);}
								nameView.setError(null);
								boolean somethingWrong = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
								if (customMenuItemsSet)
								{
									changeItem.setEnabled(!somethingWrong);
									if (Build.VERSION.SDK_INT >= 14)
									{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
									else
									{changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, somethingWrong ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);}
								}
								changeTimeStamp = somethingWrong ? SystemClock.uptimeMillis() + 1000 : 0;
								ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, !path.equals(oldPath) ? 1 : 0);
							}
						});
						communicationShown = communicationCode;
						communicationCode.show();
					}
					break;
				case R.id.changenotebook_notebook_paper_view:
					// Tapping the paper preview always resets the paper color to its default. The
					// pattern color changes only for ruled, checkered or custom paper.
					paperColor = LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_paper);
					paperView.setPaperColor(paperColor);
					paperColorPicker.setColor(paperColor);
					if ((pattern == Notebook.PaperPattern.Ruled) || (pattern == Notebook.PaperPattern.Checkered) || (pattern == Notebook.PaperPattern.Custom))
					{
						// Cycle through the pattern colors
						int[] colorSequence = {LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_red), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_green), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_blue), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_gray), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_paper_pattern_black)};
						// The pattern color cycles red, green, blue, gray, black and then red
						// again. Any other color restarts at red.
						if (patternColor == colorSequence[0])
						{patternColor = colorSequence[1];}
						else if (patternColor == colorSequence[1])
						{patternColor = colorSequence[2];}
						else if (patternColor == colorSequence[2])
						{patternColor = colorSequence[3];}
						else if (patternColor == colorSequence[3])
						{patternColor = colorSequence[4];}
						else
						{patternColor = colorSequence[0];}
						paperView.setPatternColor(patternColor);
						patternColorPicker.setColor(patternColor);
					}
					break;
				case R.id.changenotebook_paper_zoom_on:
					// Zoom is only recorded here; the paper fit is derived from it when the
					// changes are applied.
					zoomOn = paperZoomOn.isChecked();
					changes = true;
					break;
				case R.id.changenotebook_paper_plain:
					pattern = Notebook.PaperPattern.Plain;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(false);
					paperPatternSizeText.setEnabled(false);
					patternColorPicker.setEnabled(false);
					patternColorPickerText.setEnabled(false);
					patternColorPickerTextRed.setEnabled(false);
					patternColorPickerTextGreen.setEnabled(false);
					patternColorPickerTextBlue.setEnabled(false);
					paperGroupCheckeredImage.clearCheck();
					paperGroupCustom.clearCheck();
					ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, (pattern != oldPattern) ? 1 : 0);
					break;
				case R.id.changenotebook_paper_ruled:
					pattern = Notebook.PaperPattern.Ruled;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(true);
					paperPatternSizeText.setEnabled(true);
					patternColorPicker.setEnabled(true);
					patternColorPickerText.setEnabled(true);
					patternColorPickerTextRed.setEnabled(true);
					patternColorPickerTextGreen.setEnabled(true);
					patternColorPickerTextBlue.setEnabled(true);
					paperGroupCheckeredImage.clearCheck();
					paperGroupCustom.clearCheck();
					ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, (pattern != oldPattern) ? 1 : 0);
					break;
				case R.id.changenotebook_paper_checkered:
					pattern = Notebook.PaperPattern.Checkered;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(true);
					paperPatternSizeText.setEnabled(true);
					patternColorPicker.setEnabled(true);
					patternColorPickerText.setEnabled(true);
					patternColorPickerTextRed.setEnabled(true);
					patternColorPickerTextGreen.setEnabled(true);
					patternColorPickerTextBlue.setEnabled(true);
					paperGroupPlainRuled.clearCheck();
					paperGroupCustom.clearCheck();
					ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, (pattern != oldPattern) ? 1 : 0);
					break;
				case R.id.changenotebook_paper_custom:
					pattern = Notebook.PaperPattern.Custom;
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(true);
					paperPatternSizeText.setEnabled(true);
					patternColorPicker.setEnabled(true);
					patternColorPickerText.setEnabled(true);
					patternColorPickerTextRed.setEnabled(true);
					patternColorPickerTextGreen.setEnabled(true);
					patternColorPickerTextBlue.setEnabled(true);
					paperGroupPlainRuled.clearCheck();
					paperGroupCheckeredImage.clearCheck();
					ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, (pattern != oldPattern) ? 1 : 0);
					// Hand the current paper settings over to the JavaScript editor
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt("JavaScriptPaperPatternEditor:caller", 1)
						.putString("JavaScriptPaperPatternEditor:customPaperJavaScript", customPaperJavaScript)
						.putInt("JavaScriptPaperPatternEditor:editTextSelectionStart", customPaperJavaScript.length())
						.putInt("JavaScriptPaperPatternEditor:editTextSelectionEnd", customPaperJavaScript.length())
						.putInt("JavaScriptPaperPatternEditor:paperWidth", width)
						.putInt("JavaScriptPaperPatternEditor:paperHeight", height)
						.putFloat("JavaScriptPaperPatternEditor:paperScale", scale)
						.putInt("JavaScriptPaperPatternEditor:paperColor", paperColor)
						.putInt("JavaScriptPaperPatternEditor:patternColor", patternColor).commit();
					try
					{
						startActivity(new Intent(ChangeNotebookActivity.this, JavaScriptPaperPatternEditorActivity.class));
					}
					catch (Exception e)
					{
						Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}
					catch (Error e)
					{
						Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}
					break;
				case R.id.changenotebook_text_layer_standard_settings:
					textLayerSettings = false;
					ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, (textLayerSettings == oldTextLayerSettings) ? 0 : 1);
					break;
				case R.id.changenotebook_text_layer_custom_settings:
					textLayerSettings = true;
					// Custom text layer settings are turned on before the dialog opens.
					new TextLayerDialog();
					ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, (textLayerSettings == oldTextLayerSettings) ? 0 : 1);
					break;
				case R.id.changenotebook_paper_pattern_help:
					new PaperPatternHelpDialog();
					break;
				case R.id.changenotebook_paper_image:
					pattern = Notebook.PaperPattern.Image;
					// The preview's image is cleared before a new one is picked. The result
					// arrives with request code 0.
					paperView.setImageBitmap(null);
					paperView.setPattern(pattern);
					paperPatternSize.setEnabled(false);
					paperPatternSizeText.setEnabled(false);
					patternColorPicker.setEnabled(false);
					patternColorPickerText.setEnabled(false);
					patternColorPickerTextRed.setEnabled(false);
					patternColorPickerTextGreen.setEnabled(false);
					patternColorPickerTextBlue.setEnabled(false);
					paperGroupPlainRuled.clearCheck();
					paperGroupCustom.clearCheck();
					ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this, (pattern != oldPattern) ? 1 : 0);
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// A chooser is shown only if some app can return an image. Otherwise a dialog
					// explains that none is available.
					if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
					{
						try
						{
							startActivityForResult(Intent.createChooser(intent, getString(R.string.general_import_image_select)), 0);
						}
						catch (ActivityNotFoundException anfe)
						{
							Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
						}
						catch (Exception anfe)
						{
							Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
						}
						catch (Error anfe)
						{
							Snack.makeText(ChangeNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
						}
					}
					else
					{
						Communication.Builder builderGallery = new Communication.Builder(ChangeNotebookActivity.this);
						builderGallery.setMessage(R.string.general_image_selection_noapp_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								communicationShown = null;
							}
						});
						final Communication alertGallery = builderGallery.create();
						alertGallery.setTitle(R.string.general_image_selection_noapp_title);
						alertGallery.setIcon(R.drawable.ic_dialog_error_active);
						communicationShown = alertGallery;
						alertGallery.show();
					}
					break;
				case R.id.changenotebook_bitmap_cover_view:
				case R.id.changenotebook_notebook_cover_view:
					// Cycle through the cover colors
					int[] coverColorSequence = {LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_red), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_green), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_blue), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_orange), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_violet), LectureNotes.getColor(ChangeNotebookActivity.this, R.color.notebook_cover_cover_cyan)};
					// The cover color cycles through six colors, from the sixth back to the first.
					// A color that is not in the list restarts at the first.
					int coverColorIndex = -1;
					for (int i = 0; (coverColorIndex == -1) && (i < 6); i++)
					{
						if (coverColor == coverColorSequence[i])
						{coverColorIndex = i;}
					}
					coverColor = (coverColorSequence[(coverColorIndex != -1) ? ((coverColorIndex + 1) % 6) : 0]);
					// Only one cover view is in use, depending on useElaborateIcons, so only that
					// one is updated.
					if (useElaborateIcons)
					{bitmapView.setDefaultCoverColor(coverColor);}
					else
					{coverView.setDefaultCoverColor(coverColor);}
					coverColorPicker.setColor(coverColor);
					break;
				case R.id.changenotebook_change:
					// The change button does nothing while the name or size fails the same rule
					// that disables the menu item.
					if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)))
					{
						break;
					}
					if ((width < 100) || (width > Notebook.widthMax) || (height < 100) || (height > Notebook.heightMax))
					{
						break;
					}
					final Notebook parentNotebook = new Notebook(ChangeNotebookActivity.this, oldPath, oldName);
					// Both URIs are taken from the old path and name before any rename, so they
					// identify the files stored so far. They are compared with the chosen URIs
					// below.
					File imageBitmapFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, Notebook.getImageBitmapFilename());
					final String oldImageBitmapUriString = (imageBitmapFile != null) ? Uri.fromFile(imageBitmapFile).toString() : null;
					File coverImageBitmapFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, Notebook.getCoverImageBitmapFilename());
					final String oldCoverImageBitmapUriString = (coverImageBitmapFile != null) ? Uri.fromFile(coverImageBitmapFile).toString() : null;
					// On a move or rename, PDF and ZIP exports named after the old name are
					// deleted first, so none are left under the old name. The notebook is then
					// renamed and the recently-opened list is updated to the new full name.
					if (!oldPath.equals(path) || !oldName.equals(name))
					{
						File aPdfFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, oldName + ".pdf");
						if ((aPdfFile != null) && aPdfFile.exists())
						{aPdfFile.delete();}
						File aZipFile = ExternalStorage.getFile(ChangeNotebookActivity.this, oldPath, oldName, oldName + ".zip");
						if ((aZipFile != null) && aZipFile.exists())
						{aZipFile.delete();}
						parentNotebook.setName(path.isEmpty() ? name : (path + File.separator + name));
						NotebooksBoardActivity.updateOpenedRecently(ChangeNotebookActivity.this, oldPath.isEmpty() ? oldName : (oldPath + File.separator + oldName), path.isEmpty() ? name : (path + File.separator + name));
					}
					parentNotebook.setPaperProperties(pattern, scale, paperColor, patternColor);
					parentNotebook.setTextLayerSettings(textLayerSettings, textLayerFontFamily, textLayerFontStyle, textLayerFontSize, textLayerFontColor, textLayerLeftMargin, textLayerTopMargin, textLayerRightMargin, textLayerBottomMargin);
					parentNotebook.setCoverColor(coverColor);
					parentNotebook.setCoverStyle(coverStyle);
					// With zoom on, Height becomes HeightZoom and any other non-zoom fit becomes
					// WidthZoom. With zoom off, each zoom fit falls back to its non-zoom fit.
					if (zoomOn)
					{
						switch (parentNotebook.getPaperFit())
						{
							case WidthZoom:
								// No change
								break;
							case HeightZoom:
								// No change
								break;
							case Height:
								parentNotebook.setPaperFit(Notebook.PaperFit.HeightZoom);
								break;
							default:
								parentNotebook.setPaperFit(Notebook.PaperFit.WidthZoom);
								break;
						}
					}
					else
					{
						switch (parentNotebook.getPaperFit())
						{
							case WidthZoom:
								parentNotebook.setPaperFit(Notebook.PaperFit.Width);
								break;
							case HeightZoom:
								parentNotebook.setPaperFit(Notebook.PaperFit.Height);
								break;
							default:
								// No change
								break;
						}
					}
					parentNotebook.setPaperZoom(zoom);
					parentNotebook.writeXMLFile();
					parentNotebook.writeThumbnailBitmapToFile(null);
					// The stored paper image is cleared unless the pattern is Image with a live
					// bitmap. A changed bitmap is written in the background below.
					if ((pattern != Notebook.PaperPattern.Image) || (imageBitmap == null) || imageBitmap.isRecycled())
					{parentNotebook.writeImageBitmapToFile(null);}
					// The stored cover image is cleared unless an image cover style has a live
					// bitmap.
					if (((coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphic) && (coverStyle != Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) && (coverStyle != Notebook.CoverStyle.Image) && (coverStyle != Notebook.CoverStyle.ImageWithoutLabel)) || (coverImageBitmap == null) || coverImageBitmap.isRecycled())
					{parentNotebook.writeCoverImageBitmapToFile(null);}
					// Icons and the thumbnail are cleared so they are rebuilt from the new
					// settings.
					parentNotebook.writeIconBitmapToFile(null);
					parentNotebook.writeElaborateIconBitmapToFile(null);
					// Stays true only when no changed image must be written. In that case the
					// activity finishes at the end of this case; otherwise WriteImageBitmaps
					// finishes it.
					boolean forceQuit = true;
					// Changed images are written in the background, which then finishes the activity
					if (((pattern == Notebook.PaperPattern.Image) && (imageBitmap != null) && !imageBitmap.isRecycled() && ((oldImageBitmapUriString == null) || !oldImageBitmapUriString.equals(imageBitmapUriString))) || (((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Notebook.CoverStyle.Image) || (coverStyle == Notebook.CoverStyle.ImageWithoutLabel)) && (coverImageBitmap != null) && !coverImageBitmap.isRecycled() && ((oldCoverImageBitmapUriString == null) || !oldCoverImageBitmapUriString.equals(coverImageBitmapUriString))))
					{
						try
						{
							// Cleared before the task is built. If anything below throws, the
							// activity neither finishes here nor in onPostExecute, so the user
							// stays on this screen.
							forceQuit = false;
							final int[] progressDialogTitles = new int[]{R.string.general_save_pattern_image, R.string.general_save_cover_image, R.string.general_save_pattern_cover_images};
							final boolean savePatternImage = (pattern == Notebook.PaperPattern.Image) && (imageBitmap != null) && !imageBitmap.isRecycled() && ((oldImageBitmapUriString == null) || !oldImageBitmapUriString.equals(imageBitmapUriString));
							final boolean saveCoverImage = ((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Notebook.CoverStyle.Image) || (coverStyle == Notebook.CoverStyle.ImageWithoutLabel)) && (coverImageBitmap != null) && !coverImageBitmap.isRecycled() && ((oldCoverImageBitmapUriString == null) || !oldCoverImageBitmapUriString.equals(coverImageBitmapUriString));
							advancement = new Advancement(ChangeNotebookActivity.this);
							advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							advancement.setCancelable(false);
							// The title index is 1 for the pattern image only, 2 for the cover
							// only and 3 for both, minus one: 0, 1 or 2. The case with neither
							// image cannot reach this line, because the enclosing test needs at
							// least one of them.
							advancement.setTitle(progressDialogTitles[((savePatternImage) ? 1 : 0) + ((saveCoverImage) ? 2 : 0) - 1]);
							advancement.setMessage(R.string.general_writing_image_progress_message);
							advancement.show();
							class WriteImageBitmaps extends AsyncTask<Integer, Void, Boolean>
							{
								@Override
								public Boolean doInBackground(Integer... params)
								{
									if ((pattern == Notebook.PaperPattern.Image) && (imageBitmap != null) && !imageBitmap.isRecycled() && ((oldImageBitmapUriString == null) || !oldImageBitmapUriString.equals(imageBitmapUriString)))
									{parentNotebook.writeImageBitmapToFileNoSnack(imageBitmap);}
									if ((((coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Notebook.CoverStyle.Image) || (coverStyle == Notebook.CoverStyle.ImageWithoutLabel)) && (coverImageBitmap != null) && !coverImageBitmap.isRecycled() && ((oldCoverImageBitmapUriString == null) || !oldCoverImageBitmapUriString.equals(coverImageBitmapUriString))))
									{parentNotebook.writeCoverImageBitmapToFileNoSnack(coverImageBitmap);}
									// Launcher shortcuts are refreshed only from API level 25; the
									// notebook icon is built first.
									if (Build.VERSION.SDK_INT >= 25)
									{
										NotebookFolderIcon.getNotebookIcon(ChangeNotebookActivity.this, parentNotebook, useElaborateIcons);
										NotebooksBoardActivity.updateShortcutInfo(ChangeNotebookActivity.this);
									}
									if (advancement != null)
									{advancement.sleep();}
									return true;
								}

								@Override
								public void onPostExecute(Boolean result)
								{
									if (advancement != null)
									{advancement.dismiss();}
									advancement = null;
									setResult(RESULT_OK);
									finish();
								}
							}
							new WriteImageBitmaps().execute();
						}
						catch (Exception e)
						{
							// Ignore any Exception
						}
						catch (Error e)
						{
							// Ignore any Error
						}
					}
					// An empty script is passed as null.
					parentNotebook.writeCustomPaperJavaScriptToFile((customPaperJavaScript.isEmpty()) ? null : customPaperJavaScript);
					// justClosed holds the notebook's new full name, so the notebooks board can
					// find it.
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", parentNotebook.getName()).commit();
					if (!getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false))
					{
						try
						{
							// The widget update uses the old name, so widgets showing this
							// notebook can find it. It is skipped when launcher shortcuts and
							// widgets are turned off.
							Intent updateIntent = new Intent("com.cydario.lecturenotestrial.action.FORCE_WIDGET_UPDATE");
							updateIntent.setComponent(ComponentName.unflattenFromString("com.cydario.lecturenotestrial/com.cydario.lecturenotestrial.NotebookWidgetProvider"));
							updateIntent.putExtra("NOTEBOOK", oldName);
							sendBroadcast(updateIntent);
						}
						catch (Exception e)
						{
							// Ignore any Exception
						}
						catch (Error e)
						{
							// Ignore any Error
						}
					}
					if (forceQuit)
					{
						if (Build.VERSION.SDK_INT >= 25)
						{
							NotebookFolderIcon.getNotebookIcon(ChangeNotebookActivity.this, parentNotebook, useElaborateIcons);
							NotebooksBoardActivity.updateShortcutInfo(ChangeNotebookActivity.this);
						}
						setResult(RESULT_OK);
						finish();
					}
					break;
				default:
					break;
			}
		}
	};

}
