/*
 * Describes a PanelNode's settings: create builds a new node from them, and update copies them
 * onto an existing node. equals and hashCode cover the same seven fields, so elements built from
 * equal arguments compare equal.
 */
package unnamed;

final class LayoutModifierElement extends NodeElement {
   public final boolean reverseLayout;
   public final RememberedValue density;
   public final ScopeHolder alignment;
   public final boolean clip;
   public final boolean enabled;
   public final TextDirectionValue textDirection;
   public final ClickAction scale;

   public LayoutModifierElement(boolean reverseLayout, RememberedValue density, ScopeHolder alignment, boolean clip, boolean enabled, TextDirectionValue textDirection, ClickAction scale) {
      this.reverseLayout = reverseLayout;
      this.density = density;
      this.alignment = alignment;
      this.clip = clip;
      this.enabled = enabled;
      this.textDirection = textDirection;
      this.scale = scale;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other == null || LayoutModifierElement.class != other.getClass()) {
            return false;
         }

         LayoutModifierElement element = (LayoutModifierElement)other;
         // scale is compared by identity, while density, alignment and textDirection go through
         // ObjectEquals.
         if (this.reverseLayout != element.reverseLayout || !ObjectEquals.areEqual(this.density, element.density) || !ObjectEquals.areEqual(this.alignment, element.alignment) || this.clip != element.clip || this.enabled != element.enabled || !ObjectEquals.areEqual(this.textDirection, element.textDirection) || this.scale != element.scale) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final BaseNode create() {
      ClickAction scale = this.scale;
      RememberedValue density = this.density;
      ScopeHolder alignment = this.alignment;
      boolean clip = this.clip;
      boolean enabled = this.enabled;
      TextDirectionValue textDirection = this.textDirection;
      PanelNode node = new PanelNode(density, alignment, clip, enabled, null, textDirection, scale);
      // reverseLayout is not a PanelNode constructor argument, so it is set on the field after
      // construction.
      node.reverseLayout = this.reverseLayout;
      return node;
   }

   @Override
   public final void update(BaseNode node) {
      PanelNode panelNode = (PanelNode)node;
      boolean current = panelNode.reverseLayout;
      boolean reverseLayout = this.reverseLayout;
      // Layout is invalidated only when reverseLayout flips; the other fields go to updateState on
      // every call.
      if (current != reverseLayout) {
         panelNode.reverseLayout = reverseLayout;
         ResultKt.invalidateLayout(panelNode);
      }

      panelNode.updateState(this.density, this.alignment, this.clip, this.enabled, null, this.textDirection, this.scale);
   }

   @Override
   public final int hashCode() {
      // Uses a 31-multiplier chain in field order; a null density, alignment or textDirection
      // contributes 0.
      int base = Boolean.hashCode(this.reverseLayout) * 31;
      RememberedValue density = this.density;
      int partHash = 0;
      int hash;
      if (density != null) {
         hash = density.hashCode();
      } else {
         hash = 0;
      }

      int combined = (base + hash) * 31;
      ScopeHolder alignment = this.alignment;
      if (alignment != null) {
         partHash = alignment.hashCode();
      }

      hash = HashUtils.combine(HashUtils.combine((combined + partHash) * 31, 31, this.clip), 31, this.enabled);
      TextDirectionValue textDirection = this.textDirection;
      partHash = 0;
      if (textDirection != null) {
         // textDirection is hashed through its value field rather than its own hashCode.
         partHash = Integer.hashCode(textDirection.value);
      }

      return this.scale.hashCode() + (hash + partHash) * 31;
   }
}
