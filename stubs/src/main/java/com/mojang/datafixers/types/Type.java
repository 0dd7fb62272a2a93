// Stand-in for DataFixerUpper's Type: the data fixer type a block entity type may carry (null here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
