/*
 * Builds the list of example JavaScript drawing tools from a bundled asset file, which is read
 * line by line and strictly by position rather than by a real XML parser. Each entry yields a
 * name, optional numeric parameters, an id, a shown flag and the script code. Each entry also
 * tries to load a PNG icon named after its id. The fields must appear in exactly the order read
 * here. Any exception or error stops parsing and returns the tools collected so far.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JavaScriptDrawingToolExamples {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    public static final String customDrawingToolTextID = "te";

    private static final String bitmapFilenameEnd = ".png";

    /**
     * The asset's filename comes from a string resource; the returned list is never null and is
     * empty if the file cannot be opened or its first entry fails to parse.
     */
    public static List<JavaScriptDrawingTool> getJavaScriptDrawingToolExamples(Context context) {
        ArrayList<JavaScriptDrawingTool> examples = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            String filename = context.getString(R.string.lecturenotes_javascript_drawing_tool_xml);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(filename), "UTF-8"));
            String line;    // Current line in the input file.

            // The first line is read and discarded; an empty file (null here) gives an empty list.
            line = bufferedReader.readLine();
            if (line != null) {
                // Iterate over all javascript drawing tool examples.
                line = bufferedReader.readLine();
                // At this point line holds an entry's opening line; the loop ends at the closing
                // "</examples>" line or at end of file.
                while ((line != null) && !line.equals("</examples>")) {
                    String name = StringTools.removeTag(bufferedReader.readLine(), "name");

                    // Read optional parameters if there are any.
                    String[] stringParameterNames = null;
                    float[] minParameterValues = null;
                    float[] maxParameterValues = null;
                    int[] stepParameterValues = null;
                    float[] parameterValues = null;
                    // A count of zero leaves all five parameter arrays null, which is what the
                    // tool receives for a parameterless example.
                    int parameters = Integer.parseInt(StringTools.removeTag(bufferedReader.readLine(), "parameters"));
                    if (parameters > 0) {
                        stringParameterNames = new String[parameters];
                        minParameterValues = new float[parameters];
                        maxParameterValues = new float[parameters];
                        stepParameterValues = new int[parameters];
                        parameterValues = new float[parameters];
                        for (int i = 0; i < parameters; i++) {
                            bufferedReader.readLine(); // <parameter>
                            // Inside a parameter block the values sit on bare lines without tags,
                            // in the order name, min, max, step, value; a malformed number throws
                            // and ends the whole parse.
                            stringParameterNames[i] = bufferedReader.readLine();
                            minParameterValues[i] = Float.parseFloat(bufferedReader.readLine());
                            maxParameterValues[i] = Float.parseFloat(bufferedReader.readLine());
                            stepParameterValues[i] = Integer.parseInt(bufferedReader.readLine());
                            parameterValues[i] = Float.parseFloat(bufferedReader.readLine());
                            bufferedReader.readLine(); // </parameter>
                        }
                    }

                    String id = StringTools.removeTag(bufferedReader.readLine(), "id");

                    // Only the value 1 marks the example as shown; any other integer means hidden.
                    boolean shown = (Integer.parseInt(StringTools.removeTag(bufferedReader.readLine(), "shown")) == 1);

                    bufferedReader.readLine(); // <code>

                    StringBuilder code = new StringBuilder(1000);
                    // The first code line is appended without a newline, so lines are joined by
                    // "\n" with no trailing newline; e.g. code lines "a" and "b" give "a\nb".
                    code.append(bufferedReader.readLine());

                    line = bufferedReader.readLine();
                    while ((line != null) && !line.equals("</code>")) {
                        code.append("\n");
                        code.append(line);
                        line = bufferedReader.readLine();
                    }

                    bufferedReader.readLine(); // </example>

                    // Add item.
                    JavaScriptDrawingTool javaScriptDrawingTool = new JavaScriptDrawingTool(name, parameters, stringParameterNames, minParameterValues, maxParameterValues, stepParameterValues, parameterValues, true, id, shown, code.toString(), "", "");


                    // Set thumbnail picture.
                    try {
                        // The icon is decoded at full size (sample size 1) as a mutable ARGB_8888
                        // bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        // For example, id "te" loads the asset "te.png"; if it is missing or fails
                        // to decode, the tool is still added without an icon.
                        InputStream inputStream = assetManager.open(id + bitmapFilenameEnd);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        javaScriptDrawingTool.setIcon(bitmap);
                    } catch (Exception | Error e) {
                    }

                    examples.add(javaScriptDrawingTool);

                    // Reads the next entry's opening line, skipping at most one blank separator
                    // line between entries.
                    line = bufferedReader.readLine();
                    if ((line != null) && (line.isEmpty()))
                        line = bufferedReader.readLine();
                }
            }
            bufferedReader.close();
        } catch (Exception | Error e) {
        }

        return examples;
    }
}
