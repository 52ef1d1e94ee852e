package aspose.pcl.rectangle;

import aspose.pcl.command.PclCommand;
import aspose.pcl.model.PatternType;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * (*c...) Combined rectangle command
 * <Horizontal points>H: The width of Rectangle (in Decipoints)
 * <Vertical points>V: The height of Rectangle (in Decipoints)
 * <Horizontal units>A: The width of Rectangle (in units of the page resolution)
 * <Vertical units>B: The height of Rectangle (in units of the page resolution)
 * <Gray Level Value>G: Gray Level Value
 * <Pattern>P: Identifier of Pattern (Default: SOLID_BLACK)
 *
 */
public class RectangleCommand  extends PclCommand {
	
	private float width;
	private float height;
	private float originX;
	private float originY;
	private int gray;
	private int pattern;
	
	/**
	 * -1 marks a parameter as absent; execute and toString skip absent ones.
	 */
	public RectangleCommand(){
		this.width = -1;
		this.height = -1;
		this.originX = -1;
		this.originY = -1;
		this.gray = -1;
		this.pattern = -1;
	}

	@Override
	public int parse(String pclCommand) {
		String data = pclCommand.substring(2);
		
		StringBuilder number = new StringBuilder();
		// Each letter ends the value collected before it. Digits and '.' accumulate. Any other
		// character, including a sign, is dropped.
		for(char c:data.toCharArray()){
			if(Character.isLetter(c)){
				this.parseOperand(c, number);
				number = new StringBuilder();
				continue;
			}
			if(Character.isDigit(c) || c == '.'){
				number.append(c);
			}
		}
		
		return 0;
	}
	
	@Override
	public void execute(DrawingContext dc) {
		if(this.width > -1 && this.width < 32768){
			dc.getPosition().setCellWidth(LayoutUtils.tenthsToPoints(this.width));
		}
		if(this.height > -1 && this.height < 32768){
			dc.getPosition().setCellHeight(LayoutUtils.tenthsToPoints(this.height));
		}
		if(this.originX > -1 && this.originX < 32768){
			dc.getPosition().setCellWidth(LayoutUtils.scaleToPoints(this.originX, dc.getPage().getDpi()));
		}
		if(this.originY > -1 && this.originY < 32768){
			dc.getPosition().setCellHeight(LayoutUtils.scaleToPoints(this.originY, dc.getPage().getDpi()));
		}
		if(this.gray > -1 && this.gray < 32768){
			dc.getShading().setPatternId(this.gray);
		}
		// When the pattern is absent or out of range, SOLID_BLACK is set instead, so every
		// execution changes the pattern.
		if(this.pattern > -1 && this.pattern < 6){
			dc.setPattern(PatternType.values()[this.pattern]);
		}
		else{
			dc.setPattern(PatternType.SOLID_BLACK);
		}
	}

	private void parseOperand(char op, StringBuilder number) {
		// A letter with no digits before it sets nothing.
		if(number.length() == 0) return;
		if(op == 'H' || op == 'h'){
			this.width = Float.parseFloat(number.toString());
		}
		else if(op == 'V' || op == 'v'){
			this.height = Float.parseFloat(number.toString());
		}
		else if(op == 'A' || op == 'a'){
			this.originX = Float.parseFloat(number.toString());
		}
		else if(op == 'B' || op == 'b'){
			this.originY = Float.parseFloat(number.toString());
		}
		else if(op == 'G' || op == 'g'){
			// Gray and pattern are parsed as integers, so a fraction such as "2.5g" throws
			// NumberFormatException.
			this.gray = Integer.parseInt(number.toString());
		}
		else if(op == 'P' || op == 'p'){
			this.pattern = Integer.parseInt(number.toString());
		}
		
	}
	
	@Override
	public String toString() {
		// Float fields are appended as Java floats, so a width of 300 is written as 300.0.
		StringBuilder sb = new StringBuilder(PREFIX);
		sb.append("*c");
		// Parameter letters are written in lower case to chain them in one command, for example
		// "*c300.0h200.0V".
		if(this.width != -1){
			sb.append(this.width);
			sb.append("h");
		}
		if(this.height != -1){
			sb.append(this.height);
			sb.append("v");
		}
		if(this.originX != -1){
			sb.append(this.originX);
			sb.append("a");
		}
		if(this.originY != -1){
			sb.append(this.originY);
			sb.append("b");
		}
		if(this.gray != -1){
			sb.append(this.gray);
			sb.append("g");
		}
		if(this.pattern != -1){
			sb.append(this.pattern);
			sb.append("p");
		}
		// the last parameter letter terminates the command and is upper case
		char op = sb.charAt(sb.length()-1);
		sb.replace(sb.length()-1, sb.length(), String.valueOf(Character.toUpperCase(op)));
		return sb.toString();
	}
	
}
