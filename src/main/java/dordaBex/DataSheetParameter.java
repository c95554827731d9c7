/*
 * Holds a data sheet parameter's temporary id, its data sheet's id and object, and its iterations
 * and parameters; the public fields and the accessors reach the same state.
 */
package dordaBex;

import java.util.ArrayList;
import java.util.Collection;

public class DataSheetParameter extends ComponentEntity {
	public int TempId;
	public int DataSheetId;
	public DataSheetObjects DataSheet;
    /**
     * Both collections start as empty lists, so their getters return non-null until a setter
     * passes null.
     */
    public Collection<DataSheetIteration> Iterations = new ArrayList<DataSheetIteration>();    
    public Collection<Parameter> Parameters = new ArrayList<Parameter>();

	public int getTempId() {
		return TempId;
	}
	
	public void setTempId(int TempId) {
		this.TempId = TempId;
	}
	
	public int getDataSheetId() {
		return DataSheetId;
	}
	
	public void setDataSheetId(int DataSheetId) {
		this.DataSheetId = DataSheetId;
	}
	
	public DataSheetObjects getDataSheet() {
		return DataSheet;
	}
	
	public void setDataSheet(DataSheetObjects DataSheet) {
		this.DataSheet = DataSheet;
	}

    public Collection<DataSheetIteration> getIterations() {
        return Iterations;
    }

    /**
     * Setters store the caller's collection itself, not a copy, so later changes to it show here.
     */
    public void setIterations(Collection<DataSheetIteration> Iterations) {
        this.Iterations = Iterations;
    }
    
    public Collection<Parameter> getParameters() {
        return Parameters;
    }

    public void setParameters(Collection<Parameter> Parameters) {
        this.Parameters = Parameters;
    }

		
}
