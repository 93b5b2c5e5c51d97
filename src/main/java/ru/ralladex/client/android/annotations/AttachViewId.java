package ru.ralladex.client.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 
 * <p>Class that contains id of the xml resource in whitc corresponding ui widgets wxist</p> 
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface AttachViewId {
	
	/**
	 * 
	 * @return 	Id of the xml resource with corresponding ui widgets
	 */
	int value();
}
