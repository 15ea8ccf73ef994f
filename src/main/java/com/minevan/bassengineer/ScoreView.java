/*
 * Draws a fretboard and places the notes of MainActivity.cells on it. onMeasure stores the offered
 * size, which onDraw divides into columnCount+2 columns and one band per string; string 1 or 6 is
 * dropped when its tuning is "-". Positions come from FretboardMap: the first playable note takes
 * the candidate at selectionIndex and each later one the candidate nearest the previous note, so
 * one choice fixes the whole chain. A first pass draws every note in green, and a second pass
 * repeats the walk with chord shapes and draws only highlighted cells in red. A cell that throws
 * is skipped and the draw goes on.
 */
package com.minevan.bassengineer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;

public class ScoreView extends View {
	Paint labelPaint = new Paint();
	/**
	 * Defaults only; onMeasure replaces width and height with the measured size.
	 */
	int height=400;
	int width=5000;
	int leftMargin=60;
	int labelSize=24;
	int strokeWidth=1;
	int textSizePx=10;
	float density=1;
	int screenWidth=1080;
	int screenHeight=1080;
	int maxWidth=5000;
	int lineLength=50;
	String primaryColor="008800";
	String secondaryColor="00CC00";
	int highlight=0;
	FretboardMap calculator = new FretboardMap();
	/**
	 * Treated as dp when scaled into the text sizes in the constructor, but added unscaled, in
	 * pixels, to the label baselines in onDraw.
	 */
	float labelOffset=7;
	float baseStroke=4;
	/**
	 * Index into the first playable note's candidates; onDraw resets it to 0 when it falls outside
	 * currentPositions, which still holds the list from the previous draw.
	 */
	int selectionIndex=0;
	ArrayList<int[]> currentPositions = new ArrayList<int[]>();
	ArrayList<int[]> firstPositions = new ArrayList<int[]>();
	int columnCount = 24;

	public ScoreView(Context context) {
		super(context);
		try{
			setBackgroundColor(Color.WHITE);
			density = getContext().getResources().getDisplayMetrics().density;
			screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		    // Adding 0.5 before the cast rounds to nearest: at density 2.0 the stroke is (int)8.5
		    // = 8 and the text size (int)14.5 = 14 pixels.
		    strokeWidth=(int)(baseStroke * density + 0.5f);
			textSizePx=(int)(labelOffset * density + 0.5f);
			leftMargin = 0;
			lineLength = MainActivity.lineLength;
		    labelSize=(int)(labelOffset * density + 0.5f);
			columnCount=MainActivity.fretCount;
		}catch (Exception e){}
		}

	@Override
	public void onDraw(Canvas c){
		int firstString;
		int stringCount;
		int barWidth;
		Paint notePaint;
		Paint harmonicPaint;
		Paint highlightPaint;
		Paint highlightHarmonicPaint;
		try {
			columnCount=MainActivity.fretCount;
			if (selectionIndex > currentPositions.size()-1 || selectionIndex < 0 || currentPositions.size()==0) selectionIndex=0;
			firstString = 0;
			// A "-" tuning on string 1 or 6 drops that string, so stringCount is 6, 5 or 4.
			if (MainActivity.tuning1.equals("-")) firstString = 1;
			int lastString = 6;
			if (MainActivity.tuning6.equals("-")) lastString = 5;
			stringCount=lastString-firstString;
		calculator.firstString=firstString;
		calculator.lastString=lastString;
			Paint staffPaint = new Paint();
			staffPaint.setColor(Color.parseColor("#FF999999"));
			staffPaint.setStrokeWidth(strokeWidth/2);
		c.drawLine(0, 0, width,0, staffPaint);
		c.drawLine(width, 0, width,height, staffPaint);
		c.drawLine(0, height, width,height, staffPaint);
		// Column 0 holds the string labels and column 1, shaded below, holds fret 0; e.g. width
		// 1040 with 24 frets gives barWidth 40.
		barWidth=width/(columnCount+2);
		Paint emptyBarPaint = new Paint();
		emptyBarPaint.setColor(Color.parseColor("#FFCCCCCC"));
		emptyBarPaint.setStrokeWidth(strokeWidth/2+2);
		c.drawRect(barWidth,0,barWidth*2,height,emptyBarPaint);
			staffPaint.setStrokeWidth(2f);
		for (int i=1;i*barWidth <=width;i++){
			c.drawLine(barWidth*i, 0, barWidth*i,height, staffPaint);
		}
		// fret position dots
		Paint markerPaint = new Paint();
		markerPaint.setColor(Color.parseColor("#FF888888"));
		markerPaint.setStrokeWidth(strokeWidth);
		// Fret f sits in column f+1, so the single dots mark frets 3, 5, 7 and 9, and the pair in
		// column 13 marks fret 12 one band in from top and bottom; with height 400 and 4 strings
		// the radius is 25 and the pair lies at y 100 and 300.
		c.drawCircle(barWidth*4+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		c.drawCircle(barWidth*6+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		c.drawCircle(barWidth*8+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		c.drawCircle(barWidth*10+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		c.drawCircle(barWidth*13+barWidth/2, height/stringCount, height/(stringCount*4), markerPaint);
		c.drawCircle(barWidth*13+barWidth/2, height-height/stringCount, height/(stringCount*4), markerPaint);
		// A higher dot is drawn only when columnCount reaches the fret it marks, e.g. column 16
		// needs fret 15.
		if (columnCount>=15) c.drawCircle(barWidth*16+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		if (columnCount>=17) c.drawCircle(barWidth*18+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		if (columnCount>=19) c.drawCircle(barWidth*20+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		if (columnCount>=21) c.drawCircle(barWidth*22+barWidth/2, height/2, height/(stringCount*4), markerPaint);
		if (columnCount>=24) c.drawCircle(barWidth*25+barWidth/2, height/stringCount, height/(stringCount*4), markerPaint);
		if (columnCount>=24) c.drawCircle(barWidth*25+barWidth/2, height-height/stringCount, height/(stringCount*4), markerPaint);

			Paint stringPaint = new Paint();
			stringPaint.setColor(Color.parseColor("#FF555555"));
			stringPaint.setStrokeWidth(strokeWidth/2);
			Paint stringLabelPaint = new Paint();
			stringLabelPaint.setStrokeWidth(4);
			stringLabelPaint.setColor(Color.parseColor("#FF222222"));
			stringLabelPaint.setTextSize(textSizePx);
			stringLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		for (int stringIndex=firstString;stringIndex<lastString;stringIndex++){
			stringPaint.setStrokeWidth(strokeWidth/2+stringIndex);
			// Strings sit at the centres of equal bands. With height 400 and 4 strings they fall
			// at 50, 150, 250 and 350. The stroke grows with stringIndex, so later strings are
			// drawn thicker.
			c.drawLine(barWidth, height/(stringCount*2)+(stringIndex-firstString)*height/stringCount, width,height/(stringCount*2)+(stringIndex-firstString)*height/stringCount, stringPaint);
			String s="E2";
			if (stringIndex==0) s=MainActivity.tuning1;else
			if (stringIndex==1) s=MainActivity.tuning2;else
			if (stringIndex==2) s=MainActivity.tuning3;else
			if (stringIndex==3) s=MainActivity.tuning4;else
			if (stringIndex==4) s=MainActivity.tuning5;else
			if (stringIndex==5) s=MainActivity.tuning6;
			// Labels go in column 0 at x 0, with the baseline moved down by labelOffset so the
			// text sits around its string.
			c.drawText(s,0, height/(stringCount*2)+(stringIndex-firstString)*height/stringCount+labelOffset, stringLabelPaint);
		}
			
		labelPaint.setStrokeWidth(strokeWidth);
		// The colour strings must be six hex digits behind the opaque "#FF"; Color.parseColor
		// throws on anything else, and the catch below then ends onDraw before any note is drawn.
		labelPaint.setColor(Color.parseColor("#FF"+primaryColor));
		labelPaint.setTextSize(textSizePx);

		Paint secondaryPaint = new Paint();
		secondaryPaint.setStrokeWidth(strokeWidth);
		secondaryPaint.setColor(Color.parseColor("#FF"+secondaryColor));

		notePaint = new Paint();
		notePaint.setStrokeWidth(strokeWidth);
		notePaint.setColor(Color.parseColor("#FF00AA00"));
		
		harmonicPaint = new Paint();
		harmonicPaint.setStrokeWidth(strokeWidth);
		harmonicPaint.setColor(Color.parseColor("#FF00EE00"));

		highlightPaint = new Paint();
		highlightPaint.setStrokeWidth(strokeWidth);
		highlightPaint.setColor(Color.parseColor("#FFCC0000"));

		highlightHarmonicPaint = new Paint();
		highlightHarmonicPaint.setStrokeWidth(strokeWidth);
		highlightHarmonicPaint.setColor(Color.parseColor("#FFFF0000"));
		}catch (Exception e){
			return;
		}

			// Midi number of the last playable cell, -1 until one is found; while it is below 1
			// the note starts from selectionIndex, otherwise from nearestPosition.
			int lastNote=-1;
			int[] positions=new int[2];
			positions[0]=0; positions[1]=0;
			int[] prevpositions = {0,0};
			int j=0;

		try {
			// first pass: place every note on the fretboard
			for (int x=0;x<MainActivity.cells.size();x++){
				int newResult=lastNote;
				try {
					String s=MainActivity.cells.get(x).noteName;
					String f = MainActivity.cells.get(x).noteType;
					int n=new Note(s).getMidi();
					// Cells whose midi is 1 or less are skipped and leave lastNote and
					// prevpositions unchanged.
					if (n>1){
						if (j<1){
							firstPositions=calculator.findPositions(n, f);
							j=1;
						}
						currentPositions=calculator.findPositions(n, f);
						// If the cell's note type has no position, the lookup is repeated with
						// type "-", and f stays "-" for drawing.
						if (currentPositions.size()==0) {f="-";currentPositions=calculator.findPositions(n, f);}
						if (currentPositions.size()>0 ){

							if (lastNote<1){
								// Candidate counts differ between notes, so selectionIndex is
								// checked again against this list.
								if (selectionIndex>=currentPositions.size()) selectionIndex=0 ;
								positions=currentPositions.get(selectionIndex);
							}else{
								positions=calculator.nearestPosition(n, prevpositions, f);
							}
							// A natural harmonic "NH" moves half a column right, onto the fret
							// line: fret 12 with barWidth 40 lands at x 560 instead of 540. The y
							// term centres the circle on its string's band, and with height 400
							// and 4 strings the radius is 33.
							if (f.equals("NH")){
								c.drawCircle((positions[1] + 1) * barWidth + barWidth / 2+barWidth/2, (positions[0] - firstString) * height / stringCount + height / (stringCount * 2), height/(stringCount*3), harmonicPaint);
							}
							else
								c.drawCircle((positions[1] + 1) * barWidth + barWidth / 2, (positions[0] - firstString) * height / stringCount + height / (stringCount * 2), height/(stringCount*3), notePaint);
						}
						// Set even when no position was found; prevpositions then keeps the last
						// position drawn.
						newResult=n;
						try{
							prevpositions = positions.clone();
						}catch (Exception e){
						}
					}
				}catch (Exception e){}
				lastNote=newResult;
			}

			// second pass: mark highlighted notes in red
			int oldResult=-1;
	 		for (int x=0;x<MainActivity.cells.size();x++){
				int newResult=oldResult;
				try {
					String s=MainActivity.cells.get(x).noteName;
					String f = MainActivity.cells.get(x).noteType;
		   			int n=new Note(s).getMidi();
		 			if (n>1){
					currentPositions=calculator.findChordShapes(s, f);
					if (currentPositions.size()==0) {f="-";currentPositions=calculator.findChordShapes(s, f);}
					if (currentPositions.size()>0 ){
					if (oldResult<1) positions=currentPositions.get(selectionIndex); else
							positions=calculator.nearestOf(currentPositions, prevpositions);
						if(MainActivity.cells.get(x).highlighted){
								// Two-entry results hold a string and a fret; longer ones also
								// carry a second fret at index 3, drawn on the same string. The
								// harmonic offset is used only for two-entry results.
								if (f.equals("NH") && positions.length<=2) {
											c.drawCircle((positions[1]+1)*barWidth+barWidth/2+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), height/(stringCount*3), highlightHarmonicPaint);
								}else 
									if (f.equals("S")){
										try {
											// A slide "S" adds a line from two frets below into the
											// note's centre; "S" positions start at fret 2 for it.
											c.drawLine((positions[1]-1)*barWidth+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), (positions[1]+1)*barWidth+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), highlightPaint);
										}catch(Exception e){}
										c.drawCircle((positions[1]+1)*barWidth+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), height/(stringCount*3), highlightPaint);
									}else c.drawCircle((positions[1]+1)*barWidth+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), height/(stringCount*3), highlightPaint);
								if (positions.length>2){
									try {
										// A slide gets the same lead-in line for the second fret.
										if (f.equals("S")) c.drawLine((positions[3]-1)*barWidth+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), (positions[3]+1)*barWidth+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), highlightPaint);
									}catch(Exception e){}
									c.drawCircle((positions[3]+1)*barWidth+barWidth/2, (positions[0]-firstString)*height/stringCount+height/(stringCount*2), height/(stringCount*3), highlightPaint);
								}
		 						}
		 						}
						newResult=n;
						try {
							prevpositions = positions.clone();
						}catch(Exception e){}

		 				}
				}catch (Exception e){}
				oldResult=newResult;
	 			}
		}catch (Exception e){}
		}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// The spec sizes are taken as they are, whatever the measure mode, and become the
			// drawing area for onDraw.
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
		}catch (Exception e){}
	}

	
}
