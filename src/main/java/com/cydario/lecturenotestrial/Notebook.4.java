package com.cydario.lecturenotestrial;

import android.content.Context;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Notebook {
    private final Context context;
    private File appDirectory = null; // Directory holding the clipboard files
    private File directory = null; // Directory of the notebook files

    // Notebook's information

    private int numberOfPages = 0; // Current number of pages in this notebook

    private boolean modified = false; // True if modifications of this notebook have been made
    


    private static class NotebookTextStyleAndBoxFilter implements FilenameFilter {
        // Helper class to do file filtering in Notebook methods

        @Override
        public boolean accept(File f, String name) {
            return ((name.length() > 8) && (name.startsWith("text") && name.endsWith(".txt"))) ||
                   ((name.length() > 10) && (name.startsWith("text") && name.endsWith(".style"))) ||
                   ((name.length() > 8) && (name.startsWith("text") && name.endsWith(".box")));
        }
    }

    public String readTextFromFile() {
        File inputFile = new File(directory, "text.txt");
        if (inputFile.exists()) {
            BufferedReader br = null;
            StringBuilder text = null;
            try {
                text = new StringBuilder(1000);
                br = new BufferedReader(new FileReader(inputFile));
                String line = br.readLine();
                if (line != null) {
                    text.append(line);
                    while ((line = br.readLine()) != null) {
                        text.append("\n");
                        text.append(line);
                    }
                }
                br.close();
                if (text.length() > 0 && text.substring(text.length() - 1).equals("\u0003")) return text.substring(0, text.length() - 1); else return text.toString();
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch(Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeStyleToFile(List<CompactCharacterStyle> style, int pageNoInNotebook) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFileNoSnack(List<CompactCharacterStyle> style, int pageNoInNotebook) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFile(List<CompactCharacterStyle> style, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFileNoSnack(List<CompactCharacterStyle> style, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFile(List<CompactCharacterStyle> style) {
        File outputFile = new File(directory, "text.style");
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public boolean writeStyleToFileNoSnack(List<CompactCharacterStyle> style) {
        File outputFile = new File(directory, "text.style");
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public List<CompactCharacterStyle> readStyleFromFile(int pageNoInNotebook) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFileNoSnack(int pageNoInNotebook) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (Exception | Error e) {
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFile(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFileNoSnack(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (Exception | Error e) {
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFile() {
        File inputFile = new File(directory, "text.style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeBoxToFile(float[] box, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        modified = true;
        if (box != null && box.length == 4) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                for (int i = 0; i < 4; ++i) {
                    fileWriter.write(String.format(Locale.ENGLISH, "%.6f\n", box[i]));
                }
                fileWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeBoxToFileNoSnack(float[] box, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        modified = true;
        if (box != null && box.length == 4) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                for (int i = 0; i < 4; ++i) {
                    fileWriter.write(String.format(Locale.ENGLISH, "%.6f\n", box[i]));
                }
                fileWriter.close();
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public float[] readBoxFromFile(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        if (inputFile.exists()) {
            BufferedReader br = null;
            float[] box = null;
            try {
                box = new float[4];
                String line;
                br = new BufferedReader(new FileReader(inputFile));
                line = br.readLine();
                box[0] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[1] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[2] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[3] = (line != null) ? Float.parseFloat(line) : -1;
                br.close();
                if (box[0] == -1 || box[1] == -1 || box[2] == -1 || box[3] == -1) box = null;
                return box;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception  e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public float[] readBoxFromFileNoSnack(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        float[] box = null;
        if (inputFile.exists()) {
            BufferedReader br;
            try {
                box = new float[4];
                String line;
                br = new BufferedReader(new FileReader(inputFile));
                line = br.readLine();
                box[0] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[1] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[2] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[3] = (line != null) ? Float.parseFloat(line) : -1;
                br.close();
                if (box[0] == -1 || box[1] == -1 || box[2] == -1 || box[3] == -1) box = null;
            } catch (Exception e) {
                box = null;
            } catch (Error e) {
                box = null;
            }
        }
        return box;
    }

    public boolean writeClipboardUUIDToFile(UUID clipboardUuid) {
        File outputFile = new File(appDirectory, "text.uuid");
        if (clipboardUuid != null) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                fileWriter.write(clipboardUuid.toString() + "\n");
                fileWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public UUID readClipboardUUIDFromFile() {
        File inputFile = new File(appDirectory, "text.uuid");
        if (inputFile.exists()) {
            UUID clipboardUuid = null;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(inputFile));
                String line = br.readLine();
                clipboardUuid = (line != null) ? UUID.fromString(line) : null;
                br.close();
                return clipboardUuid;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception  e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeClipboardTextToFile(String clipboardText) {
        File outputFile = new File(appDirectory, "text.txt");
        if (clipboardText != null) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                if (clipboardText.isEmpty() || clipboardText.endsWith("\n")) clipboardText += "\u0003";
                fileWriter.write(clipboardText);
                fileWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public String readClipboardTextFromFile() {
        File inputFile = new File(appDirectory, "text.txt");
        if (inputFile.exists()) {
            BufferedReader br = null;
            StringBuilder text = null;
            try {
                text = new StringBuilder(1000);
                br = new BufferedReader(new FileReader(inputFile));
                String line = br.readLine();
                if (line != null) {
                    text.append(line);
                    while ((line = br.readLine()) != null) {
                        text.append("\n");
                        text.append(line);
                    }
                }
                br.close();
                if (text.length() > 0 && text.substring(text.length() - 1).equals("\u0003")) return text.substring(0, text.length() - 1); else return text.toString();
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch(Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeClipboardStyleToFile(List<CompactCharacterStyle> clipboardStyle) {
        File outputFile = new File(appDirectory, "text.style");
        if (clipboardStyle != null && clipboardStyle.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, clipboardStyle);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public List<CompactCharacterStyle> readClipboardStyleFromFile() {
        File inputFile = new File(appDirectory, "text.style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public void textLayerPropertiesChanged() {
        String candidateFilenames[] = directory.list(new NotebookTextStyleAndBoxFilter());
        if (candidateFilenames != null && candidateFilenames.length > 0) {
            boolean strictValidation;
            HashSet<Integer> pagesToInvalidate = new HashSet<>();
            // Determine which pages should be invalidated
            for (int i = 1; i <= numberOfPages; ++i) {
                strictValidation = false;
                int j = 0;
                while (!strictValidation && j < candidateFilenames.length) {
                    if (candidateFilenames[j].equals("text" + i + ".txt") ||
                        candidateFilenames[j].equals("text" + i + ".style") ||
                        candidateFilenames[j].equals("text" + i + "_1.txt") ||
                        candidateFilenames[j].equals("text" + i + "_1.style") ||
                        candidateFilenames[j].equals("text" + i + "_1.box")) {
                        strictValidation = true;
                    } else {
                        ++j;
                        strictValidation = false;
                    }
                }
                if (strictValidation) pagesToInvalidate.add(i);
            }
            // Delete thumbnails of invalidated pages
            if (pagesToInvalidate.size() > 0) {
                for (int invalidatedPageNo : pagesToInvalidate) {
                    File thumbnailFile = new File(directory, "thumbnail" + invalidatedPageNo + ".png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                    if (invalidatedPageNo == 1) {
                        thumbnailFile = new File(directory, "thumbnail.png");
                        if (thumbnailFile.exists()) thumbnailFile.delete();
                    }
                }
                // Update XML
                writeXMLFile();
            }
        }
    }
}
