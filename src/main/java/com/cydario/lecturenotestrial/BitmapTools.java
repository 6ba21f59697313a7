/*
 * Gathers bitmap helpers in one class. Synchronized wrappers call native routines from the "util"
 * library, a compressed raw file format stores whole bitmaps, and Canvas-based code halves, crops
 * and rotates them. The raw format is a 20-byte header, the ASCII tag "rgbadeflated" followed by
 * width and height as big-endian 32-bit ints, then a deflate stream of 4*width*height pixel bytes.
 * Writing and reading move those bytes through a buffer of whole rows, calling partialbitmap2array
 * or array2partialbitmap with a running byte offset until that offset reaches the full length. The
 * isRawBitmap checks look only at the header, so they say nothing about whether the compressed
 * data is complete.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class BitmapTools {
  public final static int maxGaussDepth=14;
  
  static {
    // Runs once when the class is first loaded, so every native method below is bound before any
    // call; if the library cannot be found, loading fails with UnsatisfiedLinkError.
    System.loadLibrary("util"); // load native routines library
  }
  
  /**
   * Both transfer routines take a byte offset into the pixel data and return a count that callers
   * add to that offset; writeRawBitmap and readRawBitmap call them directly, outside the class
   * lock.
   */
  private static native int partialbitmap2array(Bitmap bitmap,int width,int height,
                                                int offset,byte[] array,int n);
  private static native int array2partialbitmap(Bitmap bitmap,int width,int height,
                                                int offset,byte[] array,int arrayLength,
                                                int n);
  
  private static native boolean rgba2rgb(byte[] rgba,int pixels,boolean all);
  private static native boolean rgba2rgbinvert(byte[] rgba,int pixels,boolean all);
  private static native boolean rgba2gray(byte[] rgba,int pixels,boolean all);
  private static native boolean rgba2grayinvert(byte[] rgba,int pixels,boolean all);
  private static native boolean rgba2a(byte[] rgba,int pixels);
  private static native boolean rgba2rgba(byte[] rgba,int pixels,boolean all);
  private static native boolean rgba2rgbainvert(byte[] rgba,int pixels,boolean all);
  private static native boolean rgba2rgbagray(byte[] rgba,int pixels,boolean all);
  private static native boolean rgba2rgbagrayinvert(byte[] rgba,int pixels,boolean all);

  private static native boolean bitmapinvertfullalpha(Bitmap bitmap,
                                                      int width,int height);
  
  private static native int bitmapbottom(Bitmap bitmap,int width,int height);
  private static native int bitmapright(Bitmap bitmap,int width,int height);
  
  private static native boolean bitmaprecolor(Bitmap source,
                                              Bitmap destination,
                                              int width,int height,
                                              boolean setAlphaOpaque,
                                              int color1,int background);
  
  private static native boolean bitmapgauss(int radius,Bitmap bitmap,
                                            int width,int height);
  
  private static native boolean bitmapgausscopy(int radius,
                                                Bitmap source,int fullwidth,int fullheight,
                                                Bitmap destination,int left,int top,int right,int bottom);
  
  private static native boolean bitmapinverterasercopy(Bitmap source,int fullwidth,int fullheight,
                                                       Bitmap destination,int left,int top,int right,int bottom,
                                                       int pencolor,int penalpha,
                                                       int eraserpencolor,int eraserpenalpha,
                                                       int eraseralphamode);

  private static final String TAG="LectureNotes";
  private static final boolean log=false;
  
  /**
   * Filtering and dithering smooth each halving step in rescaleBitmap; the one instance is shared
   * by every call, which only reads it.
   */
  private static final Paint bitmapFilterDither=new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
  
  /**
   * Each public native wrapper is static synchronized, so they all share the class lock and only
   * one of their native calls runs at a time.
   */
  public synchronized static int getBitmapBottom(Bitmap bitmap) {
    return bitmapbottom(bitmap,bitmap.getWidth(),bitmap.getHeight());
  }

  public synchronized static int getBitmapRight(Bitmap bitmap) {
    return bitmapright(bitmap,bitmap.getWidth(),bitmap.getHeight());
  }
  
  public synchronized static int copyPartialPixelsToBuffer(Bitmap bitmap,int offset,byte[] buffer) {
    return partialbitmap2array(bitmap,bitmap.getWidth(),bitmap.getHeight(),
                               offset,buffer,buffer.length);
  }

  /**
   * buffer.length is passed as the array size and bufferLength as how many of its bytes to use,
   * the same pairing readRawBitmap uses with buflen and rdleft.
   */
  public synchronized static int copyPartialPixelsFromBuffer(Bitmap bitmap,int offset,
                                                             byte[] buffer,int bufferLength) {
    return array2partialbitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),
                               offset,buffer,buffer.length,bufferLength);
  }

  public synchronized static void invertBitmapFullAlpha(Bitmap bitmap) {
    bitmapinvertfullalpha(bitmap,bitmap.getWidth(),bitmap.getHeight());
  }
  
  /**
   * Both colours go through ColorTools.getRGB before the native call, and the size passed is taken
   * from source alone.
   */
  public synchronized static void recolorBitmap(Bitmap source,Bitmap destination,boolean setAlphaOpaque,
                                                int color1,int background) {
    bitmaprecolor(source,destination,source.getWidth(),source.getHeight(),
                  setAlphaOpaque,ColorTools.getRGB(color1),ColorTools.getRGB(background));
  }

  public synchronized static void RGBA2RGB(byte[] buffer,int pixels,boolean invert,boolean all) {
    if(invert) rgba2rgbinvert(buffer,pixels,all); else rgba2rgb(buffer,pixels,all);
  }
  
  public synchronized static void RGBA2Gray(byte[] buffer,int pixels,boolean invert,boolean all) {
    if(invert) rgba2grayinvert(buffer,pixels,all); else rgba2gray(buffer,pixels,all);
  }

  public synchronized static void RGBA2A(byte[] buffer,int pixels) {
    rgba2a(buffer,pixels);
  }
  
  public synchronized static void RGBA2RGBA(byte[] buffer,int pixels,boolean gray,boolean invert,boolean all) {
    // The first else binds to the inner if, so gray chooses between the two gray routines and
    // invert decides only within each pair.
    if(gray) if(invert) rgba2rgbagrayinvert(buffer,pixels,all);
    else rgba2rgbagray(buffer,pixels,all);
    else if(invert) rgba2rgbainvert(buffer,pixels,all);
    else rgba2rgba(buffer,pixels,all);
  }
  
  public synchronized static boolean BitmapGauss(int radius,Bitmap bitmap) {
    return bitmapgauss(radius,bitmap,bitmap.getWidth(),bitmap.getHeight());
  }
  
  /**
   * Each edge of area is clamped to the pixel range both bitmaps share; for a common width of 800,
   * an area from x=-5 to x=900 becomes left 0 and right 799, so right and bottom end at the last
   * index rather than one past it. The full source size still goes to the native routine.
   */
  public synchronized static boolean BitmapGaussCopy(int radius,
                                                     Bitmap source,Bitmap dest,
                                                     Rect area) {
    int cw=Math.min(source.getWidth(),dest.getWidth());
    int ch=Math.min(source.getHeight(),dest.getHeight());
    
    int left=Math.min(Math.max(area.left,0),cw-1);
    int top=Math.min(Math.max(area.top,0),ch-1);
    int right=Math.min(Math.max(area.right,0),cw-1);
    int bottom=Math.min(Math.max(area.bottom,0),ch-1);

    return bitmapgausscopy(radius,
                           source,source.getWidth(),source.getHeight(),
                           dest,left,top,right,bottom);
  }

  /**
   * Clamps area exactly as BitmapGaussCopy does, then splits each pen colour into a gray level and
   * an alpha through ColorTools before the native call.
   */
  public synchronized static boolean BitmapInvertEraserCopy(Bitmap source,Bitmap dest,
                                                            Rect area,
                                                            int pencolor,
                                                            int eraserpencolor,
                                                            int eraseralphamode) {
    int cw=Math.min(source.getWidth(),dest.getWidth());
    int ch=Math.min(source.getHeight(),dest.getHeight());
    
    int left=Math.min(Math.max(area.left,0),cw-1);
    int top=Math.min(Math.max(area.top,0),ch-1);
    int right=Math.min(Math.max(area.right,0),cw-1);
    int bottom=Math.min(Math.max(area.bottom,0),ch-1);

    return bitmapinverterasercopy(source,source.getWidth(),source.getHeight(),
                                  dest,left,top,right,bottom,
                                  ColorTools.getGray(pencolor),ColorTools.getAlpha(pencolor),
                                  ColorTools.getGray(eraserpencolor),ColorTools.getAlpha(eraserpencolor),
                                  eraseralphamode);
  }
  
  /**
   * Returns true only if the native routine delivered exactly 4*width*height bytes; an IOException
   * from opening or writing the file reaches the caller.
   */
  public static boolean writeRawBitmap(Bitmap bitmap,File file) throws IOException {
    boolean ret=false;
    int width=bitmap.getWidth();
    int height=bitmap.getHeight();
    int rowbytes=4*width;
    int rawlen=rowbytes*height;
    byte[] head=new byte[20];
    head[0]='r';
    head[1]='g';
    head[2]='b';
    head[3]='a';
    head[4]='d';
    head[5]='e';
    head[6]='f';
    head[7]='l';
    head[8]='a';
    head[9]='t';
    head[10]='e';
    head[11]='d';
    head[12]=(byte)((width>>24)&0xff);
    head[13]=(byte)((width>>16)&0xff);
    head[14]=(byte)((width>>8)&0xff);
    head[15]=(byte)(width&0xff);
    head[16]=(byte)((height>>24)&0xff);
    head[17]=(byte)((height>>16)&0xff);
    head[18]=(byte)((height>>8)&0xff);
    head[19]=(byte)(height&0xff);
    
    // Largest multiple of the row size not above 1 MiB, so each chunk holds whole rows; for width
    // 1000 a row is 4000 bytes, and 1048576/4000=262 rows give 1048000 bytes.
    int buflen=(1024*1024/rowbytes)*rowbytes;
    byte[] buffer=new byte[buflen];
    
    FileOutputStream out=new FileOutputStream(file);
    // The header is written and flushed straight to the file before the deflater wraps the stream,
    // so it stays uncompressed and can be read back without inflating.
    out.write(head);
    out.flush();
    
    DeflaterOutputStream def=new DeflaterOutputStream(out,new Deflater(Deflater.BEST_SPEED));
    
    int n=0;
    // Each call copies pixel bytes starting at offset n and reports how many it copied; the loop
    // ends when a call reports none or n reaches rawlen.
    int chunk=partialbitmap2array(bitmap,width,height,n,buffer,buflen);
    while(chunk>0) {
      n+=chunk;
      def.write(buffer,0,chunk);
      if(n<rawlen) {
        chunk=partialbitmap2array(bitmap,width,height,n,buffer,buflen);
      }
      else chunk=0;
    }

    /* Finish the deflation. */
    def.finish();
    /* Close deflation stream. */
    def.close();
    ret=(n==rawlen);
    
    return ret;
  }

  /**
   * Requires the tag and stored dimensions equal to width and height exactly.
   */
  private static boolean isRawHeader(byte[] buffer,int width,int height) {
    boolean ret=(true && 
                 buffer[0]=='r' && 
                 buffer[1]=='g' && 
                 buffer[2]=='b' && 
                 buffer[3]=='a' && 
                 buffer[4]=='d' && 
                 buffer[5]=='e' && 
                 buffer[6]=='f' && 
                 buffer[7]=='l' && 
                 buffer[8]=='a' && 
                 buffer[9]=='t' &&
                 buffer[10]=='e' && 
                 buffer[11]=='d' && 
                 (((buffer[12]&0xff)<<24)|
                  ((buffer[13]&0xff)<<16)|
                  ((buffer[14]&0xff)<<8)|
                  ((buffer[15]&0xff)))==width && 
                 (((buffer[16]&0xff)<<24)|
                  ((buffer[17]&0xff)<<16)|
                  ((buffer[18]&0xff)<<8)|
                  ((buffer[19]&0xff)))==height);
    return ret;
  }
  
  /**
   * Requires the tag and accepts any stored width and height that are positive as signed ints, so
   * a value with the top bit set is rejected.
   */
  private static boolean isRawHeader(byte[] buffer) {
    boolean ret=(true && 
                 buffer[0]=='r' && 
                 buffer[1]=='g' && 
                 buffer[2]=='b' && 
                 buffer[3]=='a' && 
                 buffer[4]=='d' && 
                 buffer[5]=='e' && 
                 buffer[6]=='f' && 
                 buffer[7]=='l' && 
                 buffer[8]=='a' && 
                 buffer[9]=='t' &&
                 buffer[10]=='e' && 
                 buffer[11]=='d' && 
                 (((buffer[12]&0xff)<<24)|
                  ((buffer[13]&0xff)<<16)|
                  ((buffer[14]&0xff)<<8)|
                  ((buffer[15]&0xff)))>0 && 
                 (((buffer[16]&0xff)<<24)|
                  ((buffer[17]&0xff)<<16)|
                  ((buffer[18]&0xff)<<8)|
                  ((buffer[19]&0xff)))>0);
    return ret;
  }
  
  /**
   * read may return fewer bytes than asked, so it loops until 20 bytes are in or the stream ends;
   * a file shorter than the header gives false rather than an exception.
   */
  public static boolean isRawBitmap(File file,int width,int height) throws IOException {
    boolean ret=false;
    byte[] buffer=new byte[20];
    
    FileInputStream in=new FileInputStream(file);
    int nr=in.read(buffer);
    int nread=0;
    while(nr>0) {
      nread+=nr;
      if(nread<buffer.length) nr=in.read(buffer,nread,buffer.length-nread);
      else nr=0;
    }
    in.close();

    if(nread==buffer.length) {
      ret=isRawHeader(buffer,width,height);
    }
    
    return ret;
  }

  /**
   * Same short-read loop as the overload above, but the header check accepts any positive
   * dimensions.
   */
  public static boolean isRawBitmap(File file) throws IOException {
    boolean ret=false;
    byte[] buffer=new byte[20];
    
    FileInputStream in=new FileInputStream(file);
    int nr=in.read(buffer);
    int nread=0;
    while(nr>0) {
      nread+=nr;
      if(nread<buffer.length) nr=in.read(buffer,nread,buffer.length-nread);
      else nr=0;
    }
    in.close();
    
    if(nread==buffer.length) {
      ret=isRawHeader(buffer);
    }
    
    return ret;
  }

  /**
   * The bitmap must already have the stored size; on a header mismatch it returns false before
   * touching the bitmap, and otherwise true only when exactly rawlen bytes were handed over.
   */
  public static boolean readRawBitmap(File file,Bitmap bitmap) throws IOException {
    boolean ret=false;

    int width=bitmap.getWidth();
    int height=bitmap.getHeight();
    
    int rowbytes=4*width;
    int rawlen=rowbytes*height;

    byte[] head=new byte[20];
    int buflen=(1024*1024/rowbytes)*rowbytes;
    byte[] buffer=new byte[buflen];
    
    FileInputStream in=new FileInputStream(file);
    int nhead=in.read(head);
    int nread=0;
    while(nhead>0) {
      nread+=nhead;
      if(nread<head.length) nhead=in.read(head,nread,head.length-nread);
      else nhead=0;
    }
    // A short file or a foreign header ends here, before any inflating starts.
    if(nread!=head.length||!isRawHeader(head,width,height)) {
      in.close();
      return false;
    }
    
    InflaterInputStream def=new InflaterInputStream(in);
    
    int n=0;
    // rdleft counts bytes at the start of buffer that are not yet copied into the bitmap; only
    // complete rows are handed over.
    int rdleft=0;
    boolean eof=false;
    do {
      // Each pass fills the buffer as far as the inflater allows, hands over every complete row
      // and moves the remainder to the front.
      while(rdleft<buflen&&!eof) {
        nread=def.read(buffer,rdleft,buflen-rdleft);
        nhead=0;
        while(nread>0) {
          nhead+=nread;
          if(rdleft+nhead<buflen) nread=def.read(buffer,rdleft+nhead,buflen-(rdleft+nhead));
          else nread=0;
        }
        if(nhead>0) {
          // Data beyond rawlen stops the reading; n then stays short of rawlen, so the result is
          // false.
          if(n+rdleft+nhead<=rawlen) {
            rdleft+=nhead;
            if(rdleft%rowbytes==0) {
              n+=array2partialbitmap(bitmap,width,height,n,buffer,buflen,rdleft);
              rdleft=0;
            }
            else {
              // With rowbytes 4000 and 10000 bytes buffered, 8000 bytes are copied and the last
              // 2000 move to the front; with less than one row buffered nothing is copied and
              // reading continues behind those bytes.
              int rdnow=rdleft-rdleft%rowbytes;
              if(rdnow>0) {
                n+=array2partialbitmap(bitmap,width,height,n,buffer,buflen,rdnow);
                rdleft=rdleft%rowbytes;
                // keep the incomplete row for the next read
                System.arraycopy(buffer,rdnow,buffer,0,rdleft);
              }
            }
          }
          else eof=true;
        }
        else eof=true;
      }
    }
    while(rdleft>0&&!eof);
    
    // Closing the inflater stream also closes the underlying file stream.
    def.close();
    
    ret=(n==rawlen);

    return ret;
  }
  
  /**
   * Takes the size from the header, allocates a new ARGB_8888 bitmap and fills it with the same
   * loop as the overload above; returns null on a bad header, when allocation runs out of memory,
   * or when the data falls short of rawlen.
   */
  public static Bitmap readRawBitmap(File file) throws IOException {
    Bitmap ret=null;

    byte[] head=new byte[20];
    FileInputStream in=new FileInputStream(file);
    int nhead=in.read(head);
    int nread=0;
    while(nhead>0) {
      nread+=nhead;
      if(nread<head.length) nhead=in.read(head,nread,head.length-nread);
      else nhead=0;
    }
    if(nread!=head.length||!isRawHeader(head)) {
      in.close();
      return null;
    }

    // Rebuilds the big-endian ints that writeRawBitmap stored in header bytes 12 to 15 and 16 to
    // 19.
    int width=(((head[12]&0xff)<<24)|
               ((head[13]&0xff)<<16)|
               ((head[14]&0xff)<<8)|
               ((head[15]&0xff)));
    int height=(((head[16]&0xff)<<24)|
                ((head[17]&0xff)<<16)|
                ((head[18]&0xff)<<8)|
                ((head[19]&0xff)));
    
    int rowbytes=4*width;
    int rawlen=rowbytes*height;
    
    try {
      ret=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
    }
    catch(OutOfMemoryError e) {
      ret=null;
    }
    
    if(ret==null) {
      in.close();
      return null;
    }
    
    int buflen=(1024*1024/rowbytes)*rowbytes;
    byte[] buffer=new byte[buflen];

    InflaterInputStream def=new InflaterInputStream(in);
    
    int n=0;
    int rdleft=0;
    boolean eof=false;
    do {
      while(rdleft<buflen&&!eof) {
        nread=def.read(buffer,rdleft,buflen-rdleft);
        nhead=0;
        while(nread>0) {
          nhead+=nread;
          if(rdleft+nhead<buflen) nread=def.read(buffer,rdleft+nhead,buflen-(rdleft+nhead));
          else nread=0;
        }
        if(nhead>0) {
          if(n+rdleft+nhead<=rawlen) {
            rdleft+=nhead;
            if(rdleft%rowbytes==0) {
              n+=array2partialbitmap(ret,width,height,n,buffer,buflen,rdleft);
              rdleft=0;
            }
            else {
              int rdnow=rdleft-rdleft%rowbytes;
              if(rdnow>0) {
                n+=array2partialbitmap(ret,width,height,n,buffer,buflen,rdnow);
                rdleft=rdleft%rowbytes;
                // keep the incomplete row for the next read
                System.arraycopy(buffer,rdnow,buffer,0,rdleft);
              }
            }
          }
          else eof=true;
        }
        else eof=true;
      }
    }
    while(rdleft>0&&!eof);
    
    def.close();
    
    if(rawlen==n) return ret;
    else {
      // The incomplete bitmap is recycled so its pixel memory is released before null is returned.
      ret.recycle();
      return null;
    }
  }
  
  /**
   * Returns the source itself when its width is at most 2*maxSize; otherwise it halves repeatedly
   * into square bitmaps whose side is half the current width, until that width is at most
   * 2*maxSize. For width 1000 and maxSize 100 the sides are 500, 250 and 125. Intermediate bitmaps
   * are recycled, the source is not, and a failed allocation at any step yields null.
   */
  public static Bitmap rescaleBitmap(Bitmap sourceBitmap,int maxSize) {
    if(sourceBitmap.getWidth()>2*maxSize) {
      Rect dest=new Rect();
      
      int destSize=sourceBitmap.getWidth()/2;
      Bitmap destBitmap=null;
      try {
        destBitmap=Bitmap.createBitmap(destSize,destSize,Bitmap.Config.ARGB_8888);
      }
      catch(OutOfMemoryError e) {
        destBitmap=null;
      }
      if(destBitmap!=null) {
        Canvas canvas=new Canvas(destBitmap);
        dest.set(0,0,destSize,destSize);
        // A null source rectangle draws the whole source bitmap scaled into dest.
        canvas.drawBitmap(sourceBitmap,null,dest,bitmapFilterDither);
      }
      while(destBitmap!=null&&destBitmap.getWidth()>2*maxSize) {
        destSize=destBitmap.getWidth()/2;
        Bitmap sourceDestBitmap=null;
        try {
          sourceDestBitmap=Bitmap.createBitmap(destSize,destSize,Bitmap.Config.ARGB_8888);
        }
        catch(OutOfMemoryError e) {
          sourceDestBitmap=null;
        }
        if(sourceDestBitmap!=null) {
          Canvas canvas=new Canvas(sourceDestBitmap);
          dest.set(0,0,destSize,destSize);
          canvas.drawBitmap(destBitmap,null,dest,bitmapFilterDither);
        }
        // Anything thrown while recycling is swallowed so the loop can go on to the next, smaller
        // bitmap.
        try {
          destBitmap.recycle();
        }
        catch(Exception|Error ex) {
        }
        destBitmap=sourceDestBitmap;
      }
      
      return destBitmap;
    }
    else return sourceBitmap;
  }
  
  /**
   * The smallest part of a bitmap that holds every pixel whose colour differs from the top left
   * one, its margin; the bitmap itself where there is no such pixel.
   */
  public static Bitmap cropBitmap(Bitmap bitmap) {
    int width=bitmap.getWidth(), height=bitmap.getHeight();
    int[] pixels=new int[width*height];
    bitmap.getPixels(pixels,0,width,0,0,width,height);
    // The starting bounds are inverted, so right stays -1 when every pixel matches the top left
    // one.
    int left=width, top=height, right=-1, bottom=-1;
    for(int y=0; y<height; y++)
      for(int x=0; x<width; x++)
        if(pixels[y*width+x]!=pixels[0]) {
          left=Math.min(left,x);
          right=Math.max(right,x);
          top=Math.min(top,y);
          bottom=Math.max(bottom,y);
        }
    // The bounds are inclusive indices, hence the +1 in width and height.
    return right<0 ? bitmap : Bitmap.createBitmap(bitmap,left,top,right-left+1,bottom-top+1);
  }

  /**
   * quarter counts turns of 90 degrees passed to Canvas.rotate, and 0 returns the source
   * unchanged. For 1 and -1 width and height are swapped; any other value keeps the size, which
   * fits a half turn such as 2.
   */
  public static Bitmap rotateBitmap(Bitmap sourceBitmap,int quarter) {
    if(quarter!=0) {
      Bitmap destBitmap=null;
      
      if(quarter==1||quarter==-1) {
        destBitmap=Bitmap.createBitmap(sourceBitmap.getHeight(),sourceBitmap.getWidth(),
                                       Bitmap.Config.ARGB_8888);
      }
      else {
        destBitmap=Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(),
                                       Bitmap.Config.ARGB_8888);
      }
      if(destBitmap!=null) {
        Canvas canvas=new Canvas(destBitmap);
        if(quarter==1||quarter==-1) {
          // The canvas is centred on the destination, rotated, then shifted back by half the
          // source size, so the source lands centred. For a 300x200 source and quarter 1 the
          // destination is 200x300, the shifts are (100,150) then (-150,-100), and the source
          // fills 0,0 to 300,200 in the rotated coordinates.
          canvas.translate(destBitmap.getWidth()/2f,destBitmap.getHeight()/2f);
          canvas.rotate(90f*quarter);
          canvas.translate(-destBitmap.getHeight()/2f,-destBitmap.getWidth()/2f);
          Rect dest=new Rect(0,0,destBitmap.getHeight(),destBitmap.getWidth());
          canvas.drawBitmap(sourceBitmap,null,dest,null);
        }
        else {
          // Width and height are not swapped here, so a half turn about the centre maps the bitmap
          // onto itself upside down.
          canvas.translate(destBitmap.getWidth()/2f,destBitmap.getHeight()/2f);
          canvas.rotate(90f*quarter);
          canvas.translate(-destBitmap.getWidth()/2f,-destBitmap.getHeight()/2f);
          Rect dest=new Rect(0,0,destBitmap.getWidth(),destBitmap.getHeight());
          canvas.drawBitmap(sourceBitmap,null,dest,null);
        }
      }
      
      return destBitmap;
    }
    else return sourceBitmap;
  }
  
}
