/*
 * Lists the actions a test step can name, from alert handling and mouse, keyboard and touch
 * gestures to element checks, waits and HTTP calls.
 */
package dordaBex;

public enum SeleniumAction {
	NoAction, AlertAccept, AlertAcceptIfExist, AlertAuthenticate, AlertDissmis, AlertGetText, AlertSetText, CUSTOM, Check,
	CheckOption, Clear, Click, ClickAndHold, ClickAndHoldOnObject, Close, DoubleClick, DoubleClickOnObject, Drag,
	DragAndDrop, DragAndDropToObject, Drop, GetProperty, GoBack, GoHome, HideKeyboard, Highlight, KeyDown, KeyUp,
	MouseOver, MultiTouch, Navigate, ObjectDisplayed, ObjectEnabled, ObjectSelected, Quit, RightClick,
	RightClickOnObject, RobotKeyboard, Scroll, SelectByIndex, SelectListByText, SelectSpinnerByText, SwitchContext,
	SwitchToDefaultContent, SwitchToFrame, SwitchToWindow, Type, TypeAction, TypeJS, TypeRandomValue, TypeSecure,
	Uncheck, VerifyIfExists, VerifyProperty, VerifyText, Wait, WaitForCondition, TypeIfValueExists,
	SelectByIndexIfValueExists, SelectByTextIfValueExists, SelectByValueIfValueExists, SelectListByTextIfValueExists,
	/**
	 * Get, Put, Post and Delete are the actions DriverHandlerAPI sends; it throws for any other
	 * constant.
	 */
	Get, Put, Post, Delete
}
