package com.cydario.lecturenotestrial;
import java.io.File;
import java.io.FilenameFilter;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Notebook
{
	/** Enumeration listing all text layer font families. */
	public enum FontFamily
	{
		/** Sans serif font. */
		SansSerif,

		/** Serif font. */
		Serif,

		/** Monospace font. */
		Monospace
	}

	/** Enumeration listing all text layer font styles. */
	public enum FontStyle
	{
		/** Normal text font style. */
		Normal,

		/** Italic text font style. */
		Italic,

		/** Bold text font style. */
		Bold,

		/** Bold italic text font style. */
		BoldItalic
	}

	/** Enumeration listing all paper fit flavors. */
	public enum PaperFit
	{
		/** Paper fit to screen width. */
		Width,

		/** Paper fit to screen height. */
		Height,

		/** Paper width with zoom. */
		WidthZoom,

		/** Paper height with zoom. */
		HeightZoom
	}

	/** Enumeration listing all available cover styles. */
	public enum CoverStyle
	{
		/** Default skeuomorphic cover configured with color of choice. */
		Default,

		/** Unicolor cover of chosen color. */
		Unicolor,

		/** First page converted into image fit to cover. */
		DisplayFirstPage,

		/** First page converted into image fit to cover without notebook title. */
		DisplayFirstPageWithoutLabel,

		/** Image with skeuomorphic label displaying notebook title. */
		ImageWithSkeuomorphic,

		/** Image with skeuomorphic label without notebook title. */
		ImageWithSkeuomorphicWithoutLabel,

		/** Custom cover image. */
		Image,

		/** Custom cover image without skeuomorphic label. */
		ImageWithoutLabel
	}

	/** Enumeration listing all paper patterns. */
	public enum PaperPattern
	{
		/** Plain paper pattern. */
		Plain,
		
		/** Ruled pattern. */
		Ruled,
		
		/** Checkered pattern. */
		Checkered,
		
		/** A custom pattern. */
		Custom,
		
		/** A paper image. */
		Image
	}

	private int paperWidth = 0;
	private int paperHeight = 0;
	private PaperPattern paperPattern = PaperPattern.Plain;
	private float paperScale = 0.0f;
	private PaperFit paperFit = PaperFit.Width;
	private float paperZoom = 1.0f;
	private int pageInFocus = 1;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private int numberOfLayers = 1;
	private int layerInFocus = 1;
	private int displayedLayers = 0;
	private int textLayer = 1;
	private boolean displayTextLayer = true;
	private boolean textLayerSupplementary = false;
	private boolean textLayerSettings = false;
	private FontFamily textLayerFontFamily = FontFamily.SansSerif;
	private FontStyle textLayerFontStyle = FontStyle.Normal;
	private float textLayerFontSize = 100f;
	private int textLayerFontColor = 0;
	private float textLayerLeftMargin = 0.005f;
	private float textLayerTopMargin = 0.005f;
	private float textLayerRightMargin = 0.005f;
	private float textLayerBottomMargin = 0.005f;
	private UUID notebookUUID = null;
	private float inputZoneOffsetX = 0f;
	private float inputZoneOffsetY = 0f;
	private float inputZoneHeight = 0f;
	private long creationDate = 0L;
	private CoverStyle coverStyle = CoverStyle.Default;
	private int paperColor = 0;
	private int patternColor = 0;
	private int coverColor = 0;
	
	private class NotebookPropertiesHandler extends DefaultHandler
	{
	    private boolean _inLectureNotes = false;
		private boolean _inPaperWidth = false;
		private boolean _inPaperHeight = false;
		private boolean _inPaperPattern = false;
		private boolean _inPaperScale = false;
		private boolean _inPaperFit = false;
		private boolean _inPaperZoom = false;
		private boolean _inPaperColor = false;
		private boolean _inPatternColor = false;
		private boolean _inCoverColor = false;
		private boolean _inCoverStyle = false;
		private boolean _inPageInFocus = false;
		private boolean _inOffsetX = false;
		private boolean _inOffsetY = false;
		private boolean _inLayers = false;
		private boolean _inLayerInFocus = false;
		private boolean _inDisplayedLayers = false;
		private boolean _inTextLayer = false;
		private boolean _inDisplayTextLayer = false;
		private boolean _inTextLayerSupplementary = false;
		private boolean _inTextLayerSettings = false;
		private boolean _inTextLayerFontFamily = false;
		private boolean _inTextLayerFontStyle = false;
		private boolean _inTextLayerFontSize = false;
		private boolean _inTextLayerFontColor = false;
		private boolean _inTextLayerLeftMargin = false;
		private boolean _inTextLayerTopMargin = false;
		private boolean _inTextLayerRightMargin = false;
		private boolean _inTextLayerBottomMargin = false;
		private boolean _inUUID = false;		
		private boolean _inInputZoneOffsetX = false;
		private boolean _inInputZoneOffsetY = false;
		private boolean _inInputZoneHeight = false;
		private boolean _inCreationDate = false;

		@Override
		public void startDocument() throws SAXException
		{
		}

		@Override
		public void endDocument() throws SAXException
		{
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// Tags are matched on localName, which SAX only fills in when the parser is namespace
			// aware; with a parser that is not, no flag is ever set and every value keeps its
			// default. Unknown tags are ignored, so extra elements in the file do no harm.
			if (localName.equals("lecturenotes")) _inLectureNotes = true;
			else if (localName.equals("paperwidth")) _inPaperWidth = true;
			else if (localName.equals("paperheight")) _inPaperHeight = true;
			else if (localName.equals("paperpattern")) _inPaperPattern = true;
			else if (localName.equals("paperscale")) _inPaperScale = true;
			else if (localName.equals("paperfit")) _inPaperFit = true;
			else if (localName.equals("paperzoom")) _inPaperZoom = true;
			else if (localName.equals("papercolor")) _inPaperColor = true;
			else if (localName.equals("patterncolor")) _inPatternColor = true;
			else if (localName.equals("covercolor")) _inCoverColor = true;
			else if (localName.equals("coverstyle")) _inCoverStyle = true;
			else if (localName.equals("pageinfocus")) _inPageInFocus = true;
			else if (localName.equals("offsetx")) _inOffsetX = true;
			else if (localName.equals("offsety")) _inOffsetY = true;
			else if (localName.equals("layers")) _inLayers = true;
			else if (localName.equals("layerinfocus")) _inLayerInFocus = true;
			else if (localName.equals("displayedlayers")) _inDisplayedLayers = true;
			else if (localName.equals("textlayer")) _inTextLayer = true;
			else if (localName.equals("displaytextlayer")) _inDisplayTextLayer = true;
			else if (localName.equals("textlayersupplementary")) _inTextLayerSupplementary = true;
			else if (localName.equals("textlayersettings")) _inTextLayerSettings = true;
			else if (localName.equals("textlayerfontfamily")) _inTextLayerFontFamily = true;
			else if (localName.equals("textlayerfontstyle")) _inTextLayerFontStyle = true;
			else if (localName.equals("textlayerfontsize")) _inTextLayerFontSize = true;
			else if (localName.equals("textlayerfontcolor")) _inTextLayerFontColor = true;
			else if (localName.equals("textlayerleftmargin")) _inTextLayerLeftMargin = true;
			else if (localName.equals("textlayertopmargin")) _inTextLayerTopMargin = true;
			else if (localName.equals("textlayerrightmargin")) _inTextLayerRightMargin = true;
			else if (localName.equals("textlayerbottommargin")) _inTextLayerBottomMargin = true;
			else if (localName.equals("uuid")) _inUUID = true;
			else if (localName.equals("inputzoneoffsetx")) _inInputZoneOffsetX = true;
			else if (localName.equals("inputzoneoffsety")) _inInputZoneOffsetY = true;
			else if (localName.equals("inputzoneheight")) _inInputZoneHeight = true;
			else if (localName.equals("creationdate")) _inCreationDate = true;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			// Each flag is cleared only by its own closing tag, so the text between two sibling
			// elements is seen while every flag is false and is dropped.
			if (localName.equals("lecturenotes")) _inLectureNotes = false;
			else if (localName.equals("paperwidth")) _inPaperWidth = false;
			else if (localName.equals("paperheight")) _inPaperHeight = false;
			else if (localName.equals("paperpattern")) _inPaperPattern = false;
			else if (localName.equals("paperscale")) _inPaperScale = false;
			else if (localName.equals("paperfit")) _inPaperFit = false;
			else if (localName.equals("paperzoom")) _inPaperZoom = false;
			else if (localName.equals("papercolor")) _inPaperColor = false;
			else if (localName.equals("patterncolor")) _inPatternColor = false;
			else if (localName.equals("covercolor")) _inCoverColor = false;
			else if (localName.equals("coverstyle")) _inCoverStyle = false;
			else if (localName.equals("pageinfocus")) _inPageInFocus = false;
			else if (localName.equals("offsetx")) _inOffsetX = false;
			else if (localName.equals("offsety")) _inOffsetY = false;
			else if (localName.equals("layers")) _inLayers = false;
			else if (localName.equals("layerinfocus")) _inLayerInFocus = false;
			else if (localName.equals("displayedlayers")) _inDisplayedLayers = false;
			else if (localName.equals("textlayer")) _inTextLayer = false;
			else if (localName.equals("displaytextlayer")) _inDisplayTextLayer = false;
			else if (localName.equals("textlayersupplementary")) _inTextLayerSupplementary = false;
			else if (localName.equals("textlayersettings")) _inTextLayerSettings = false;
			else if (localName.equals("textlayerfontfamily")) _inTextLayerFontFamily = false;
			else if (localName.equals("textlayerfontstyle")) _inTextLayerFontStyle = false;
			else if (localName.equals("textlayerfontsize")) _inTextLayerFontSize = false;
			else if (localName.equals("textlayerfontcolor")) _inTextLayerFontColor = false;
			else if (localName.equals("textlayerleftmargin")) _inTextLayerLeftMargin = false;
			else if (localName.equals("textlayertopmargin")) _inTextLayerTopMargin = false;
			else if (localName.equals("textlayerrightmargin")) _inTextLayerRightMargin = false;
			else if (localName.equals("textlayerbottommargin")) _inTextLayerBottomMargin = false;
			else if (localName.equals("uuid")) _inUUID = false;
			else if (localName.equals("inputzoneoffsetx")) _inInputZoneOffsetX = false;
			else if (localName.equals("inputzoneoffsety")) _inInputZoneOffsetY = false;
			else if (localName.equals("inputzoneheight")) _inInputZoneHeight = false;
			else if (localName.equals("creationdate")) _inCreationDate = false;
		}

		/**
		 * Text is trimmed and assigned only while inside a lecturenotes element, so values outside
		 * that root are skipped. The field is picked by the first true flag in this else-if chain.
		 * Nothing here catches a parse error: empty or non-numeric text in a numeric tag throws
		 * NumberFormatException, and a malformed uuid throws IllegalArgumentException from
		 * UUID.fromString, which aborts the parse.
		 */
		@Override
		public void characters(char ch[], int start, int length) throws NumberFormatException
		{
			String value = (new String(ch, start, length)).trim();

			if (_inLectureNotes)
			{
				if (_inPaperWidth) paperWidth = Integer.parseInt(value);
				else if (_inPaperHeight) paperHeight = Integer.parseInt(value);
				else if (_inPaperPattern)
				{
					int flavor = Integer.parseInt(value);
					
					// The stored code maps to a pattern: 1 is Ruled, 2 is Checkered, 98 is Image
					// and 99 is Custom. Any other number, including 0, falls back to Plain.
					switch (flavor)
					{
					case 1:
						paperPattern = PaperPattern.Ruled;
						break;
					case 2:
						paperPattern = PaperPattern.Checkered;
						break;
					case 98:
						paperPattern = PaperPattern.Image;
						break;
					case 99:
						paperPattern = PaperPattern.Custom;
						break;
					default:
						paperPattern = PaperPattern.Plain;
						break;
					}
				}
				else if (_inPaperScale)
				{
					// Float.parseFloat accepts "NaN" and "Infinity", so those are caught after
					// parsing and reset to the field's default. Every float field below follows
					// the same rule.
					paperScale = Float.parseFloat(value);
					if (Float.isNaN(paperScale) || Float.isInfinite(paperScale)) paperScale = 0.0f;
				}
				else if (_inPaperFit)
				{
					// 1 is Height, 2 is WidthZoom and 3 is HeightZoom. Any other number gives
					// Width.
					int fitType = Integer.parseInt(value);
					switch (fitType)
					{
					case 1:
						paperFit = PaperFit.Height;
						break;
					case 2:
						paperFit = PaperFit.WidthZoom;
						break;
					case 3:
						paperFit = PaperFit.HeightZoom;
						break;
					default:
						paperFit = PaperFit.Width;
						break;
					}
				}
				else if (_inPaperZoom)
				{
					paperZoom = Float.parseFloat(value);
					if (Float.isNaN(paperZoom) || Float.isInfinite(paperZoom)) paperZoom = 1.0f;
				}
				else if (_inPaperColor)
				{
					// Paper, pattern and cover colors are passed through ColorTools.setFullAlpha
					// before they are stored. The text layer font color further down is stored
					// exactly as parsed.
					int paperInt = Integer.parseInt(value);
					paperColor = ColorTools.setFullAlpha(paperInt);
				}
				else if (_inPatternColor)
				{
					int paperInt = Integer.parseInt(value);
					patternColor = ColorTools.setFullAlpha(paperInt);
				}
				else if (_inCoverColor)
				{
					int paperInt = Integer.parseInt(value);
					coverColor = ColorTools.setFullAlpha(paperInt);
				}
				else if (_inCoverStyle)
				{
					int coverStyleInt = Integer.parseInt(value);
					// 1 to 3 map to the built-in styles, and 96 to 99 map to the image-based
					// styles. Every other number, including 0 and the unused 4 to 95, gives
					// Default.
					switch (coverStyleInt)
					{
					case 1:
						coverStyle = CoverStyle.Unicolor;
						break;
					case 2:
						coverStyle = CoverStyle.DisplayFirstPage;
						break;
					case 3:
						coverStyle = CoverStyle.DisplayFirstPageWithoutLabel;
						break;
					case 96:
						coverStyle = CoverStyle.ImageWithSkeuomorphic;
						break;
					case 97:
						coverStyle = CoverStyle.ImageWithSkeuomorphicWithoutLabel;
						break;
					case 98:
						coverStyle = CoverStyle.Image;
						break;
					case 99:
						coverStyle = CoverStyle.ImageWithoutLabel;
						break;
					default:
						coverStyle = CoverStyle.Default;
						break;
					}
				}
				else if (_inPageInFocus) pageInFocus = Integer.parseInt(value);
				else if (_inOffsetX)
				{
					offsetX = Float.parseFloat(value);
					if (Float.isNaN(offsetX) || Float.isInfinite(offsetX)) offsetX = 0.0f;
				}
				else if (_inOffsetY)
				{
					offsetY = Float.parseFloat(value);
					if (Float.isNaN(offsetY) || Float.isInfinite(offsetY)) offsetY = 0.0f;
				}
				else if (_inLayers) numberOfLayers = Integer.parseInt(value);
				else if (_inLayerInFocus) layerInFocus = Integer.parseInt(value);
				else if (_inDisplayedLayers) displayedLayers = Integer.parseInt(value);
				else if (_inTextLayer) textLayer = Integer.parseInt(value);
				else if (_inDisplayTextLayer) displayTextLayer = Integer.parseInt(value) != 0;
				else if (_inTextLayerSupplementary) textLayerSupplementary = Integer.parseInt(value) != 0;
				else if (_inTextLayerSettings) textLayerSettings = Integer.parseInt(value) != 0;
				else if (_inTextLayerFontFamily)
				{
					int intVal = Integer.parseInt(value);
					// 1 is Serif and 2 is Monospace. Any other number gives SansSerif.
					switch (intVal)
					{
					case 1:
						textLayerFontFamily = FontFamily.Serif;
						break;
					case 2:
						textLayerFontFamily = FontFamily.Monospace;
						break;
					default:
						textLayerFontFamily = FontFamily.SansSerif;
						break;
					}
				}
				else if (_inTextLayerFontStyle)
				{
					int intVal = Integer.parseInt(value);
					// 1 is Italic, 2 is Bold and 3 is BoldItalic. Any other number gives Normal.
					switch (intVal)
					{
					case 1:
						textLayerFontStyle = FontStyle.Italic;
						break;
					case 2:
						textLayerFontStyle = FontStyle.Bold;
						break;
					case 3:
						textLayerFontStyle = FontStyle.BoldItalic;
						break;
					default:
						textLayerFontStyle = FontStyle.Normal;
						break;
					}
				}
				else if (_inTextLayerFontColor) textLayerFontColor = Integer.parseInt(value);
				else if (_inTextLayerFontSize)
				{
					textLayerFontSize = Float.parseFloat(value);
					if (Float.isNaN(textLayerFontSize) || Float.isInfinite(textLayerFontSize)) textLayerFontSize = 100f;
				}
				else if (_inTextLayerLeftMargin)
				{
					textLayerLeftMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerLeftMargin) || Float.isInfinite(textLayerLeftMargin)) textLayerLeftMargin = 0.005f;
				}
				else if (_inTextLayerTopMargin)
				{
					textLayerTopMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerTopMargin) || Float.isInfinite(textLayerTopMargin)) textLayerTopMargin = 0.005f;
				}
				else if (_inTextLayerRightMargin)
				{
					textLayerRightMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerRightMargin) || Float.isInfinite(textLayerRightMargin)) textLayerRightMargin = 0.005f;
				}
				else if (_inTextLayerBottomMargin)
				{
					textLayerBottomMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerBottomMargin) || Float.isInfinite(textLayerBottomMargin)) textLayerBottomMargin = 0.005f;
				}
				else if (_inUUID)
				{
					notebookUUID = UUID.fromString(value);
				}
				else if (_inInputZoneOffsetX)
				{
					inputZoneOffsetX = Float.parseFloat(value);
					if (Float.isNaN(inputZoneOffsetX) || Float.isInfinite(inputZoneOffsetX)) inputZoneOffsetX = 0.f;
				}
				else if (_inInputZoneOffsetY)
				{
					inputZoneOffsetY = Float.parseFloat(value);
					if (Float.isNaN(inputZoneOffsetY) || Float.isInfinite(inputZoneOffsetY)) inputZoneOffsetY = 0.f;
				}
				else if (_inInputZoneHeight)
				{
					inputZoneHeight = Float.parseFloat(value);
					if (Float.isNaN(inputZoneHeight) || Float.isInfinite(inputZoneHeight)) inputZoneHeight = 0.f;
				}
				else if (_inCreationDate) creationDate = Long.parseLong(value);
			}
		}
	}
	
	
	
	/**
	 * Accepts names of the form page*.png. The prefix and suffix are 4 characters each, so the
	 * check for more than 8 characters requires at least one character between them. For example,
	 * "page1.png" (9 characters) passes and "page.png" (8 characters) does not.
	 */
	private static class NotebookPageFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("page"))
				{
					if (filename.endsWith(".png"))
					{
						fileFound = true;
					}
				}
			}
			
			return fileFound;
		}
	}
	
	/**
	 * Accepts video*.h264, video*.fs and video*.3gp. Each length limit equals the prefix plus
	 * suffix length (5+5, 5+3, 5+4), so at least one character must sit between them. The three
	 * checks are independent, and a name passes if any one of them matches.
	 */
	private static class NotebookVideoFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 10)
			{
				if (filename.startsWith("video"))
				{
					if (filename.endsWith(".h264")) fileFound = true;
				}
			}
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("video"))
				{
					if (filename.endsWith(".fs")) fileFound = true;
				}
			}
			
			if (filename.length() > 9)
			{
				if (filename.startsWith("video"))
				{
					if (filename.endsWith(".3gp")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	
	
	/**
	 * Accepts audio*.3gp and audio*.rc. The limits of 9 and 8 are the prefix plus suffix lengths
	 * (5+4 and 5+3), so at least one middle character is required.
	 */
	private static class NotebookRecordingFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 9)
			{
				if (filename.startsWith("audio"))
				{
					if (filename.endsWith(".3gp")) fileFound = true;
				}
			}
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("audio"))
				{
					if (filename.endsWith(".rc")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	
	/**
	 * Accepts text*.txt, text*.style and text*.box. The limits of 8, 10 and 8 equal 4 plus the
	 * suffix length, so each name needs at least one character between "text" and the suffix.
	 */
	private static class NotebookTextStyleAndBoxFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("text"))
				{
					if (filename.endsWith(".txt")) fileFound = true;
				}
			}
			
			if (filename.length() > 10)
			{
				if (filename.startsWith("text"))
				{
					if (filename.endsWith(".style")) fileFound = true;
				}
			}
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("text"))
				{
					if (filename.endsWith(".box")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	/**
	 * Accepts custompaper*.pic. The 11-character prefix plus the 4-character suffix is exactly 15,
	 * and the check uses >= rather than >. So "custompaper.pic" passes with nothing in between,
	 * unlike the other filters.
	 */
	private static class NotebookCustomPaperPictureFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() >= 15)
			{
				if (filename.startsWith("custompaper"))
				{
					if (filename.endsWith(".pic")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	/**
	 * A plain holder for a UUID and a creation date. The UUID stays null and the date stays 0
	 * unless they are assigned.
	 */
	public static class UUIDAndCreationDate
	{
		public UUID UUID = null;
		public long creationDate = 0;
	}
}
