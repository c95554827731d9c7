/*
 * Translates the text stored in a step object into the enum constants used to drive Selenium. One
 * method maps action labels to SeleniumAction, two overloads map locator labels to
 * LocatorTypesEnum, and a static helper lists the action names that carry an "IfValueExists" form.
 * Each method builds its result on every call and keeps no state, so the calls can come in any
 * order.
 */
package main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dordaBex.LocatorTypesEnum;
import dordaBex.SeleniumAction;

public class CastToSeleniumAction {

	public CastToSeleniumAction() {

	}


	/**
	 * After trimming, six display labels that differ from the constant names are mapped
	 * explicitly. Any other text must match a SeleniumAction constant name exactly, since
	 * Enum.valueOf throws IllegalArgumentException otherwise. For example, " Verify if exists "
	 * trims to "Verify if exists" and becomes VerifyIfExists.
	 */
	public SeleniumAction GetCastToSeleniumAction(StepObject objeto){
		
		SeleniumAction action = null;
		
		switch (objeto.getAction().toString().trim()) {
		
		case "Check Option":
				action = SeleniumAction.Check;
				break;
				
		case "TypeAction (Actions)":
				action = SeleniumAction.TypeAction;
				break;
							
		case "TypeJS (JavaScript)":
				action = SeleniumAction.TypeJS;
				break;
		
		case "Verify Property":
				action = SeleniumAction.VerifyProperty;
				break;
				
		case "Verify if exists":
				action = SeleniumAction.VerifyIfExists;
				break;

		case "Get Property":
				action = SeleniumAction.GetProperty;
				break;
				
		default:
				action = SeleniumAction.valueOf(objeto.getAction().toString().trim());
				break;
		}		
		
		return action;		
	}
	

	/**
	 * Trims the locator text and maps ten labels. There is no default branch, so an unknown label
	 * returns null and callers must check for it.
	 */
	public LocatorTypesEnum GetCastToLocatorTypesEnum(StepObject objeto){
		
		LocatorTypesEnum locatorType = null;
		
		switch (objeto.getLocatorType().toString().trim()) {
		
		case "TagName":
				locatorType = LocatorTypesEnum.TagName;
				break;
				
		case "Id":
				locatorType = LocatorTypesEnum.Id;
				break;
				
		case "Name":
				locatorType = LocatorTypesEnum.Name;
				break;
			
		case "LinkText":
				locatorType = LocatorTypesEnum.LinkText;
				break;
				
		case "PartialLinkText":
				locatorType = LocatorTypesEnum.PartialLinkText;
				break;
				
		case "Xpath":
			locatorType = LocatorTypesEnum.Xpath;
			break;
			
		case "CSS Selector":
			locatorType = LocatorTypesEnum.CSSSelector;
			break;
			
		case "Description":
				locatorType = LocatorTypesEnum.Description;
				break;
				
		case "ClassName":
				locatorType = LocatorTypesEnum.ClassName;
				break;
				
		case "Outer HTML":
				locatorType = LocatorTypesEnum.OuterHTML;
				break;
		
		}
		
		return locatorType;
	}
	
	/**
	 * Does the same mapping without trimming, so " Id" returns null here but Id from the
	 * StepObject overload.
	 */
	public LocatorTypesEnum GetCastToLocatorTypesEnum(String sLocatorType){
		
		LocatorTypesEnum locatorType = null;
		
		switch (sLocatorType) {
		
		case "TagName":
				locatorType = LocatorTypesEnum.TagName;
				break;
				
		case "Id":
				locatorType = LocatorTypesEnum.Id;
				break;
				
		case "Name":
				locatorType = LocatorTypesEnum.Name;
				break;
			
		case "LinkText":
				locatorType = LocatorTypesEnum.LinkText;
				break;
				
		case "PartialLinkText":
				locatorType = LocatorTypesEnum.PartialLinkText;
				break;
				
		case "Xpath":
			locatorType = LocatorTypesEnum.Xpath;
			break;
			
		case "CSS Selector":
			locatorType = LocatorTypesEnum.CSSSelector;
			break;
			
		case "Description":
				locatorType = LocatorTypesEnum.Description;
				break;
				
		case "ClassName":
				locatorType = LocatorTypesEnum.ClassName;
				break;
				
		case "Outer HTML":
				locatorType = LocatorTypesEnum.OuterHTML;
				break;
		}
		
		return locatorType;
	}

	 /**
	  * Returns a new modifiable list on each call, so a caller that edits it does not change what
	  * later callers get.
	  */
	 public static List<String> getListActionsIfValueExist() {

	        return new ArrayList<String>(Arrays.asList("TypeIfValueExists", "SelectByIndexIfValueExists", "SelectByTextIfValueExists", "SelectByValueIfValueExists", "SelectListByTextIfValueExists"));
	    }
}
