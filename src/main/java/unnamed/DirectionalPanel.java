/*
 * Keeps a PanelRenderer child in step with this node's parameters and with one of two content
 * sources: the secondary one when reversed is set, the primary one otherwise. createRenderer
 * attaches the active source's node and builds the renderer once. After that, updateParams,
 * onKeyChanged and onConfigChanged push new values into that same renderer through update. The
 * attached source node is remembered in pendingSignal, which attachSource, detach and the key and
 * parameter paths read so the node is not attached twice.
 */
package unnamed;

public final class DirectionalPanel extends CompositeNode implements ReadObserver, LayoutAwareNode {
   /**
    * When true, every path uses secondarySource instead of primarySource, and attachSource also
    * registers a read observer.
    */
   public boolean reversed;
   public ContentSource primarySource;
   public ContentSource secondarySource;
   public FrameSpec frame;
   public LayoutDirection orientation;
   public boolean flag;
   public InsetsSpec insets;
   public RememberedValue density;
   public PivotPoint pivot;
   /**
    * Last value read from PanelLocals.sourceKey; a different read clears secondarySource and
    * re-attaches the source.
    */
   public SourceKey boundKey;
   /**
    * Holds the result of isLtrOrVertical rather than a plain right-to-left flag, and is handed to
    * the renderer as it is.
    */
   public boolean rtl;
   public PanelRenderer renderer;
   /**
    * Source node attached as a child by attachSource; null means no source node is tracked yet.
    */
   public NodeHandle pendingSignal;

   @Override
   public final boolean isSticky() {
      return false;
   }

   @Override
   public final void createRenderer() {
      // isLtrOrVertical assumes Ltr until the node is attached, so the value is refreshed here
      // before the renderer is built.
      this.rtl = this.isLtrOrVertical();
      this.attachSource();
      // The renderer is built only once; later changes reach it through update.
      if (this.renderer == null) {
         FrameSpec frame = this.frame;
         ContentSource source;
         if (this.reversed) {
            source = this.secondarySource;
         } else {
            source = this.primarySource;
         }

         InsetsSpec insets = this.insets;
         LayoutDirection orientation = this.orientation;
         boolean flag = this.flag;
         boolean rtl = this.rtl;
         RememberedValue density = this.density;
         PivotPoint pivot = this.pivot;
         PanelRenderer created = new PanelRenderer(source, pivot, insets, density, orientation, frame, flag, rtl);
         this.attachChild(created);
         this.renderer = created;
      }
   }

   @Override
   public final void detach() {
      // pendingSignal is left set, so a later attachSource re-attaches this same node when its
      // root is no longer attached instead of picking a new one.
      NodeHandle signal = this.pendingSignal;
      if (signal != null) {
         this.detachChild(signal);
      }
   }

   @Override
   public final void onKeyChanged() {
      SourceKey key = (SourceKey)LocalReader.read(this, PanelLocals.sourceKey);
      // Nothing happens when the key is unchanged; otherwise the old source node is dropped and
      // attachSource picks the active source again.
      if (!ObjectEquals.areEqual(key, this.boundKey)) {
         this.boundKey = key;
         this.secondarySource = null;
         NodeHandle signal = this.pendingSignal;
         if (signal != null) {
            this.detachChild(signal);
         }

         this.pendingSignal = null;
         this.attachSource();
         PanelRenderer current = this.renderer;
         if (current != null) {
            FrameSpec frame = this.frame;
            LayoutDirection orientation = this.orientation;
            ContentSource source;
            if (this.reversed) {
               source = this.secondarySource;
            } else {
               source = this.primarySource;
            }

            boolean flag = this.flag;
            boolean rtl = this.rtl;
            InsetsSpec insets = this.insets;
            RememberedValue density = this.density;
            current.update(source, this.pivot, insets, density, orientation, frame, flag, rtl);
         }

      }
   }

   public final void attachSource() {
      NodeHandle signal = this.pendingSignal;
      // With no tracked node, the active source's node is attached and remembered only if its root
      // is not already attached; a null source attaches nothing and leaves pendingSignal null.
      if (signal == null) {
         if (this.reversed) {
            NextRunCalculator.observeReads(this, new NodeCallback(this, (byte)7));
         }

         ContentSource source;
         if (this.reversed) {
            source = this.secondarySource;
         } else {
            source = this.primarySource;
         }

         if (source != null) {
            BaseNode node = source.node;
            if (!node.root.attached) {
               this.attachChild(node);
               this.pendingSignal = node;
            }
         }
      } else if (!((BaseNode)signal).root.attached) {
         this.attachChild(signal);
      }

   }

   /**
    * Example: an Rtl layout with Horizontal orientation returns false; Vertical orientation or any
    * non-Rtl direction returns true, and so does a detached node, which is treated as Ltr.
    */
   public final boolean isLtrOrVertical() {
      ReadingDirection direction;
      if (this.attached) {
         direction = NodeUtils.requireLayout(this).direction;
      } else {
         direction = ReadingDirection.Ltr;
      }

      LayoutDirection orientation = this.orientation;
      return direction != ReadingDirection.Rtl || orientation == LayoutDirection.Vertical;
   }

   public final void updateParams(ContentSource source, PivotPoint pivot, InsetsSpec insets, RememberedValue density, LayoutDirection orientation, FrameSpec frame, boolean reversed, boolean flag) {
      this.frame = frame;
      this.orientation = orientation;
      boolean previousReversed = this.reversed;
      boolean changed = true;
      boolean reversedChanged;
      if (previousReversed != reversed) {
         this.reversed = reversed;
         reversedChanged = true;
      } else {
         reversedChanged = false;
      }

      boolean sourceChanged;
      if (!ObjectEquals.areEqual(this.primarySource, source)) {
         this.primarySource = source;
         sourceChanged = changed;
      } else {
         sourceChanged = false;
      }

      // A new primarySource only matters while it is the active one: with reversed true and a
      // changed primary source, no re-attach happens.
      if (reversedChanged || sourceChanged && !reversed) {
         NodeHandle signal = this.pendingSignal;
         if (signal != null) {
            this.detachChild(signal);
         }

         this.pendingSignal = null;
         this.attachSource();
      }

      this.flag = flag;
      this.insets = insets;
      this.density = density;
      this.pivot = pivot;
      this.rtl = this.isLtrOrVertical();
      PanelRenderer current = this.renderer;
      if (current != null) {
         ContentSource activeSource;
         if (this.reversed) {
            activeSource = this.secondarySource;
         } else {
            activeSource = this.primarySource;
         }

         current.update(activeSource, pivot, insets, density, orientation, frame, flag, this.rtl);
      }

   }

   @Override
   public final void onConfigChanged() {
      boolean ltrOrVertical = this.isLtrOrVertical();
      // Passing the current values back into updateParams changes neither reversed nor the source,
      // so only rtl and the renderer are refreshed.
      if (this.rtl != ltrOrVertical) {
         this.rtl = ltrOrVertical;
         FrameSpec frame = this.frame;
         LayoutDirection orientation = this.orientation;
         boolean reversed = this.reversed;
         // updateParams takes the primary source and picks the active one itself.
         ContentSource source = this.primarySource;

         boolean flag = this.flag;
         InsetsSpec insets = this.insets;
         RememberedValue density = this.density;
         this.updateParams(source, this.pivot, insets, density, orientation, frame, reversed, flag);
      }

   }
}
