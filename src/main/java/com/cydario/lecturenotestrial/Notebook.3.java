package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Notebook {
    private final Context context;
    private File directory = null;
    private int numberOfLayers = 1;
    private boolean modified = false;
    private final Paint clearColor = new Paint();

    public boolean copyBitmapFile(int pageNumber, int layer, int newPageNumber, int newLayer){
        File file1, file2;
        if(layer==1){
            file1 = new File(directory,"page" + pageNumber + ".png");
        }else{
            file1 = new File(directory,"page" + pageNumber + "_" + layer + ".png");
        }
        if(newLayer==1){
            file2 = new File(directory,"page" + newPageNumber + ".png");
        }else{
            file2 = new File(directory,"page" + newPageNumber + "_" + newLayer + ".png");
        }
        try{
            if(Build.VERSION.SDK_INT>=29){
                InputStream inputStream = new FileInputStream(file1);
                OutputStream outputStream = new FileOutputStream(file2);
                FileUtils.copy(inputStream,outputStream);
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }else{
                byte[] buffer = new byte[1*1024*1024];
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file1));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file2));
                int count = inputStream.read(buffer,0,1024*1024);
                while(count>0){
                    outputStream.write(buffer,0,count);
                    count = inputStream.read(buffer,0,1024*1024);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        }catch(Exception | Error ignored){
            return false;
        }
        return true;
    }

    public boolean copyEmptyBitmapFile(int newPageNumber, int newLayer){
        File file1, file2;
        file1 = new File(directory,"empty.png");
        if(newLayer==1){
            file2 = new File(directory,"page" + newPageNumber + ".png");
        }else{
            file2 = new File(directory,"page" + newPageNumber + "_" + newLayer + ".png");
        }
        if(!file1.exists()){
            return false;
        }
        try{
            if(Build.VERSION.SDK_INT>=29){
                InputStream inputStream = new FileInputStream(file1);
                OutputStream outputStream = new FileOutputStream(file2);
                FileUtils.copy(inputStream,outputStream);
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }else{
                byte[] buffer = new byte[1*1024*1024];
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file1));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file2));
                int count = inputStream.read(buffer,0,1024*1024);
                while(count>0){
                    outputStream.write(buffer,0,count);
                    count = inputStream.read(buffer,0,1024*1024);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        }catch(Exception | Error ignored){
            return false;
        }
        return true;
    }

    public boolean writeThumbnailBitmapToFile(Bitmap bitmap, int pagenumber){
        File thumbnailFile = new File(directory,"thumbnail" + pagenumber + ".png");
        if(bitmap!=null){
            try{
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRect(0,0,1,1,clearColor);
                FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                boolean result;
                result = bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                outputStream.flush();
                outputStream.close();
                return result;
            }catch(Exception | Error ignored){
                return false;
            }
        }else{
            if(thumbnailFile.exists()) thumbnailFile.delete();
            return false;
        }
    }

    public boolean writeThumbnailBitmapToFileIfNecessary(Bitmap bitmap, int pagenumber){
        File thumbnailFile = new File(directory,"thumbnail" + pagenumber + ".png");
        if(bitmap!=null){
            boolean isOK = true;
            isOK = isOK & thumbnailFile.exists();
            for(int layer=1; isOK&(layer<=numberOfLayers); layer++){
                File file;
                if(layer==1){
                    file = new File(directory,"page" + pagenumber + ".png");
                }else{
                    file = new File(directory,"page" + pagenumber + "_" + layer + ".png");
                }
                isOK = isOK & (!file.exists() | (file.lastModified()<thumbnailFile.lastModified()) );
            }
            File textFile = new File(directory,"text" + pagenumber + ".txt");
            isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
            File styleFile = new File(directory,"text" + pagenumber + ".style");
            isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
            for(int textBox=1; isOK & (textBox>0); ){
                textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".txt" );
                if(textFile.exists()){
                    isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                    styleFile = new File(directory,"text" + pagenumber + "_" + textBox + ".style");
                    isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
                    textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".box");
                    isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                    textBox++;
                }else{
                    textBox = -1;
                }
            }
            if(isOK) {
                //if size is wrong, save
                isOK = false;
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(), o);
                    if (o.outWidth == bitmap.getWidth() && o.outHeight == bitmap.getHeight()) isOK = true;
                } catch (Exception | Error ignored) {
                }
            }
            if(!isOK){
                //refresh or create file now
                try{
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawRect(0,0,1,1,clearColor);
                    FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                    boolean result;
                    result = bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                    outputStream.flush();
                    outputStream.close();
                    return result;
                }catch(Exception | Error ignored){
                    return false;
                }
            }else{
                //preview is still valid, no need to write to file
                return false;
            }
        }else{
            if(thumbnailFile.exists()) thumbnailFile.delete();
            return false;
        }
    }

    public boolean writeThumbnailBitmapToFile(Bitmap bitmap){
        File thumbnailFile = new File(directory,"thumbnail.png");
        if(bitmap!=null){
            try{
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRect(0,0,1,1,clearColor);
                FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                boolean result;
                result = bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                outputStream.flush();
                outputStream.close();
                return result;
            }catch(Exception | Error ignored){
                return false;
            }
        }else{
            if(thumbnailFile.exists()) thumbnailFile.delete();
            return false;
        }
    }

    public boolean readThumbnailBitmapFromFile(Bitmap bitmapDestination, int pagenumber){
        if(bitmapDestination==null) return false;
        File thumbnailFile = new File(directory,"thumbnail" + pagenumber + ".png");
        if(!thumbnailFile.exists()) return false;
        boolean isOK = true;
        for(int layer=1; isOK&(layer<=numberOfLayers); layer++){
            File file;
            if(layer==1){
                file = new File(directory,"page" + pagenumber + ".png");
            }else{
                file = new File(directory,"page" + pagenumber + "_" + layer + ".png");
            }
            isOK = isOK & (!file.exists() | (file.lastModified()<thumbnailFile.lastModified()) );
        }
        File textFile = new File(directory,"text" + pagenumber + ".txt");
        isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
        File styleFile = new File(directory,"text" + pagenumber + ".style");
        isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
        for(int textBox=1; isOK & (textBox>0); ){
            textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".txt" );
            if(textFile.exists()){
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                styleFile = new File(directory,"text" + pagenumber + "_" + textBox + ".style");
                isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
                textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".box");
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                textBox++;
            }else{
                textBox=-1;
            }
        }
        if(!isOK) return false;
        //if size is wrong, do not read
        isOK = false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            if(o.outWidth==bitmapDestination.getWidth() && o.outHeight==bitmapDestination.getHeight()) isOK = true;
        }catch(Exception | Error ignored){}
        if(!isOK) return false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inBitmap = bitmapDestination;
            o.inMutable = true;
            o.inSampleSize = 1;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap image = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            return (image!=null);
        }catch(Exception | Error ignored){
            return false;
        }
    }

    public boolean readThumbnailBitmapFromFile(Bitmap bitmapDestination){
        if(bitmapDestination==null) return false;
        File thumbnailFile = new File(directory,"thumbnail.png");
        if(!thumbnailFile.exists()) return false;
        boolean isOK = true;
        for(int layer=1; isOK&(layer<=numberOfLayers); layer++){
            File file;
            if(layer==1){
                file = new File(directory,"page1.png");
            }else{
                file = new File(directory,"page1_" + layer + ".png");
            }
            isOK = isOK & (!file.exists() | (file.lastModified()<thumbnailFile.lastModified()) );
        }
        File textFile = new File(directory,"text1.txt");
        isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
        File styleFile = new File(directory,"text1.style");
        isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
        for(int textBox=1; isOK & (textBox>0); ){
            textFile = new File(directory,"text1_" + textBox + ".txt" );
            if(textFile.exists()){
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                styleFile = new File(directory,"text1_" + textBox + ".style");
                isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
                textFile = new File(directory,"text1_" + textBox + ".box");
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                textBox++;
            }else{
                textBox=-1;
            }
        }
        if(!isOK) return false;
        //if size is wrong, do not read
        isOK = false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            if(o.outWidth==bitmapDestination.getWidth() && o.outHeight==bitmapDestination.getHeight()) isOK = true;
        }catch(Exception | Error ignored){}
        if(!isOK) return false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inBitmap = bitmapDestination;
            o.inMutable = true;
            o.inSampleSize = 1;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap image = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            return (image!=null);
        }catch(Exception | Error ignored){
            return false;
        }
    }

    public boolean writeTextToFile(String text, int pagenumber){
        File outFile = new File(directory,"text" + pagenumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            }
            return false;
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFileNoSnack(String text, int pagenumber){
        File outFile = new File(directory,"text" + pagenumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFile(String text, int pagenumber, int textboxnumber){
        File outFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            }
            return false;
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFileNoSnack(String text, int pagenumber, int textboxnumber){
        File outFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFile(String text){
        File outFile = new File(directory,"text.txt");
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            }
            return false;
        }else{
            if(outFile.exists()) outFile.delete();
            return true;
        }
    }

    public boolean writeTextToFileNoSnack(String text){
        File outFile = new File(directory,"text.txt");
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
        }else{
            if(outFile.exists()) outFile.delete();
            return true;
        }
    }

    public String readTextFromFile(int pagenumber){
        File inFile = new File(directory,"text" + pagenumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    public String readTextFromFileNoSnack(int pagenumber){
        File inFile = new File(directory,"text" + pagenumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (Exception e) {
                return null;
            } catch (Error e) {
                return null;
            }
        }
        return null;
    }

    public String readTextFromFile(int pagenumber, int textboxnumber){
        File inFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    public String readTextFromFileNoSnack(int pagenumber, int textboxnumber){
        File inFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (Exception e) {
                return null;
            } catch (Error e) {
                return null;
            }
        }
        return null;
    }

}
