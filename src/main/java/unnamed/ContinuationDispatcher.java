/*
 * Base dispatcher that registers itself under the interceptor key and, unless a subclass overrides
 * dispatch, hands work to DispatcherPool.fallback. Key lookups accept either the interceptor key
 * or a polymorphic key tied to it. Removing such a key yields RefreshDispatcher.instance.
 */
package unnamed;

public abstract class ContinuationDispatcher extends ContextElementBase implements ContextElement {
   public static final PolymorphicKey KEY = new PolymorphicKey(ContextKeys.interceptor, new KeyCast((byte)2));

   public ContinuationDispatcher() {
      super(ContextKeys.interceptor);
   }

   public void dispatch(ExecutionContext context, Runnable block) {
      // getClass makes a null context or block fail with NullPointerException before anything is
      // dispatched.
      context.getClass();
      block.getClass();
      DispatcherPool.fallback.dispatch(context, block);
   }

   public void dispatchYield(ExecutionContext context, Runnable block) {
      this.dispatch(context, block);
   }

   public boolean isDispatchNeeded(ExecutionContext context) {
      // Only DirectDispatcher instances report that no dispatch is needed.
      return !(this instanceof DirectDispatcher);
   }

   public ContinuationDispatcher limitedParallelism(int parallelism) {
      NextRunCalculator.checkParallelism(parallelism);
      return new ParallelismLimiter(this, parallelism);
   }

   @Override
   public final ContextElement get(ContextKey contextKey) {
      contextKey.getClass();
      if (contextKey instanceof PolymorphicKey) {
         PolymorphicKey polymorphicKey = (PolymorphicKey)contextKey;
         ContextKey ownKey = this.key;
         // A polymorphic key matches when it is this element's key or when its base key is.
         // safeCast then decides whether this element or null is returned.
         if (ownKey != polymorphicKey && polymorphicKey.baseKey != ownKey) {
            return null;
         } else {
            ContextElement element = (ContextElement)polymorphicKey.safeCast.apply(this);
            return element;
         }
      } else if (ContextKeys.interceptor == contextKey) {
         return this;
      }

      return null;
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + '@' + ThemeSurface.hexAddress(this);
   }

   @Override
   public final ExecutionContext minusKey(ContextKey contextKey) {
      ExecutionContext result = this;
      contextKey.getClass();
      if (contextKey instanceof PolymorphicKey) {
         PolymorphicKey polymorphicKey = (PolymorphicKey)contextKey;
         ContextKey ownKey = this.key;
         if (ownKey != polymorphicKey && polymorphicKey.baseKey != ownKey) {
            return this;
         }

         if ((ContextElement)polymorphicKey.safeCast.apply(this) == null) {
            return result;
         }
      } else if (ContextKeys.interceptor != contextKey) {
         return result;
      }

      // Reached only for the plain interceptor key, or for a matching polymorphic key whose
      // safeCast yields non-null.
      result = RefreshDispatcher.instance;
      return result;
   }
}
