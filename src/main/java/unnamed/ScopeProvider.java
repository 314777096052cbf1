/*
 * Single-method interface that exposes a ScopeContext through getScope.
 */
package unnamed;

public interface ScopeProvider {

    ScopeContext getScope();
}
