/*
 * Computes display sizes that keep an image's aspect ratio, capped by a share of screen width, a
 * given width or 900 pixels. Results come back in the mutable Size holder. getAlvotroNendHeight
 * scales a screenshot to a wanted width and caps the height at a 16:9 portrait ratio.
 */
package com.alvotro.util;

import com.alvotro.entity.ChatMessage;
import com.alvotro.vcloud.AlvotroApplication;

public class ImageUtil{

	
	public static Size picResize(int realWidth, int realHeight){
		return picResize(AlvotroApplication.screenWidth,realWidth,realHeight);
	}

	public static Size picResize(int screenWidth,int realWidth, int realHeight){
		// Landscape or square images get 60% of the screen width and portrait images 50%. For
		// example, with a 1080 screen and a 400x800 image the cap is 540, so the width stays 400
		// and the height 800.
		double scaleis = realWidth >= realHeight ? 0.6 : 0.50 ;
        double _imgWidth = screenWidth * scaleis ;
        double imgWidth = realWidth <= _imgWidth ? realWidth : _imgWidth;
        // A zero real width would otherwise give a zero width, so the cap is used instead. The
        // height still stays 0 because the ratio branch below is skipped.
        imgWidth = imgWidth==0? _imgWidth:imgWidth;//防止宽为0的时候，始终为0 删除此段将不显示图片
        double imgHeight = 0 ;
		if(realWidth != 0){
			imgHeight = realHeight * imgWidth / realWidth;
		}
		Size size = new Size();
		size.height = (int)imgHeight;
		size.width = (int) imgWidth ;
		return size;
	}


    public static Size imageResize(int resultWidth, int realWidth, int realHeight){
        double imgWidth = resultWidth;
        double imgHeight = 0 ;
        if(realWidth != 0){
            // All operands are int, so the product is divided and truncated before widening to
            // double; for example 100*3/7 gives 42.
            imgHeight = realHeight * resultWidth / realWidth;
        }
        Size size = new Size();
        size.height = (int)imgHeight;
        size.width = (int) imgWidth ;
        return size;
    }

    

	public static class Size{
		public int height ; 
		
		public int width ;
	}
	public static Size picResizeWidth900(int realWidth, int realHeight){
		double imgWidth =  realWidth>900?900:realWidth;
		double imgHeight = realHeight * imgWidth / realWidth;
		Size size = new Size();
		size.height = (int)imgHeight;
		size.width = (int) imgWidth ;
		return size;
	}
	public static int getAlvotroNendHeight(int needWidth ,ChatMessage chatMessage){
		// The screenshot width is made a double so the division keeps its fraction. The cap for
		// width 900 is 900*16/9 = 1600.
		double needHeight = chatMessage.getScreenshotHeight()*needWidth/Double.parseDouble(String.valueOf(chatMessage.getScreenshotWidth()));
		double needMaxHeight = needWidth *16.0/9.0;
        needHeight = needHeight>needMaxHeight?needMaxHeight:needHeight;

		return (int)needHeight;
	}

}
