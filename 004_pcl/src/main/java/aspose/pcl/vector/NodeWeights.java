/*
 * Keeps one pen width in points for each colour of the attached palette, plus a default width for
 * slots that have no value yet. The width at selectedIndex is the current line width. convert
 * turns it into a printable width, and isAboveThreshold compares it with 0.35 mm. Any index
 * outside the array is redirected to slot 1, for reads and writes alike.
 */
package aspose.pcl.vector;

import aspose.pcl.document.Color;
import aspose.pcl.render.LayoutUtils;

import java.util.Arrays;

public class NodeWeights {
   /**
    * 0.35 mm in points. It is the starting default, and setEnabled(false) restores it.
    */
   public static final float DEFAULT_LIMIT = LayoutUtils.mmToPoints(0.35F);
   aspose.pcl.model.Palette model;
   int selectedIndex = 1;
   float[] values;
   float defaultValue;
   boolean enabled;

   public NodeWeights(aspose.pcl.model.Palette model) {
      this.defaultValue = DEFAULT_LIMIT;
      this.enabled = false;
      this.setModel(model);
   }

   public void setModel(aspose.pcl.model.Palette model) {
      this.model = model;
      if (this.values == null) {
         this.values = new float[model.getColors().length];
         this.fillValues(this.defaultValue);
      } else {
         // Resizing keeps existing widths by position and gives any new slots the current default.
         // For example, 3 widths moved onto a 5-colour palette keep slots 0–2 and default slots
         // 3–4, while a 2-colour palette keeps only slots 0–1.
         float[] newValues = new float[model.getColors().length];
         Arrays.fill(newValues, this.defaultValue);

         for(int i = 0; i < this.values.length && i < newValues.length; ++i) {
            newValues[i] = this.values[i];
         }

         this.values = newValues;
      }

   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   public void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
   }

   public void fillValues(float value) {
      // Also becomes the default, so slots added by a later setModel get this value.
      this.defaultValue = value;

      for(int i = 0; i < this.values.length; ++i) {
         this.values[i] = value;
      }

   }

   public float getValue(int colorIndex) {
      if (colorIndex < 0 || colorIndex > this.values.length - 1) {
         colorIndex = 1;
      }

      return this.values[colorIndex];
   }

   public void setValue(float value, int index) {
      if (index < 0 || index > this.values.length - 1) {
         index = 1;
      }

      this.values[index] = value;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean isEnabled) {
      this.enabled = isEnabled;
      if (!isEnabled) {
         this.defaultValue = DEFAULT_LIMIT;
      }

   }

   public Color getColorAt(int index) {
      return this.model.getColor(index);
   }

   /**
    * The width of the selected pen in points.
    */
   public float getLineWidth() {
      return this.getValue(this.selectedIndex);
   }

   /**
    * A width of 0 prints the thinnest line the device can, one dot at 300 dpi.
    */
   public float convert(float width) {
      // For example, a width of 0 or less becomes 72/300 = 0.24 points.
      return width > 0 ? width : 72F / 300F;
   }

   public boolean isAboveThreshold() {
      // Above means strictly more than 0.35 mm. An out-of-range selectedIndex falls back to slot 1.
      if (LayoutUtils.pointsToMm(this.getValue(this.selectedIndex)) <= 0.35F) {
         return false;
      }

      return true;
   }

   protected void scaleValues(float factor) {
      for(int i = 0; i < this.values.length; ++i) {
         this.values[i] *= factor;
      }

   }

   @Override
   public Object clone() {
      NodeWeights cloned = new NodeWeights(this.model);
      cloned.setModel((aspose.pcl.model.Palette)this.model.clone());
      // fillValues has to run after setEnabled, because setEnabled(false) resets the default. The
      // copied array then replaces the filled one, so the clone keeps each slot's width but owns
      // its own array and palette copy.
      cloned.setEnabled(this.enabled);
      cloned.fillValues(this.defaultValue);
      cloned.values = Arrays.copyOf(this.values, this.values.length);
      return cloned;
   }
}
