/*
 * Serves the water demand generation screen. A GET fills the form with billing cycles, active
 * connection types and known batch names. A POST either generates demand for one consumer through
 * a database stored procedure or records a batch job for a named batch. It picks consumer mode
 * when no batch name is given or a consumer number is present, and batch mode otherwise; both
 * resolve the chosen billing cycle to an installment and look up the quarterly installment ending
 * the day before it. Any collected error re-renders the form through loadViewData, while success
 * goes to a separate result view.
 */
package org.almedor.wtms.web.controller.application;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.ParameterMode;

import org.apache.log4j.Logger;
import org.almedor.commons.Installment;
import org.almedor.commons.dao.InstallmentDao;
import org.almedor.commons.dao.InstallmentHibDao;
import org.almedor.infra.admin.master.entity.Module;
import org.almedor.infra.admin.master.service.ModuleService;
import org.almedor.infra.filestore.service.FileStoreService;
import org.almedor.infstr.services.PersistenceService;
import org.almedor.wtms.application.entity.DemandStatusDetails;
import org.almedor.wtms.application.entity.WaterChargeBatchJobDetails;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.service.WaterChargeBatchJobDetailsService;
import org.almedor.wtms.application.service.WaterConnectionDetailsService;
import org.almedor.wtms.masters.entity.ConnectionType;
import org.almedor.wtms.masters.entity.enums.ConnectionStatus;
import org.almedor.wtms.masters.service.ConnectionTypeService;
import org.hibernate.exception.GenericJDBCException;
import org.hibernate.procedure.ProcedureCall;
import org.hibernate.procedure.ProcedureOutputs;
import org.hibernate.result.ResultSetOutput;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/application")
public class DemandGenerationController {

	/**
	 * Used only to log the failure text of the consumer stored procedure, at debug level.
	 */
	private static final Logger LOGGER = Logger.getLogger(DemandGenerationController.class);
	
	 @Autowired
    @Qualifier("messageSource")
    private MessageSource messageSource;
	 
	 @Autowired
	    @Qualifier("fileStoreService")
	    protected FileStoreService fileStoreService;

	    @Autowired
	    private ModuleService moduleService;
	    
	    @Autowired
	    private ConnectionTypeService connectionTypeService;

	    @Autowired
	    private InstallmentDao installmentDao;

	    @Autowired
	    @Qualifier("persistenceService")
	    protected PersistenceService persistenceService;
	    
	    @Autowired
	    private InstallmentHibDao installmentHibDao;
	    
	    /**
	     * A second ModuleService reference; it resolves only the module used for the
	     * previous-installment lookup.
	     */
	    @Autowired
	    private ModuleService moduleDao;
	    
	    @Autowired
	    private WaterConnectionDetailsService waterConnectionDetailsService;
	    
	    @Autowired
	    private WaterChargeBatchJobDetailsService waterChargeBatchJobDetailsService;
	    
	    /**
	     * The DemandStatusDetails parameter gives the form an empty backing object; only the view
	     * data is loaded here.
	     */
	    @RequestMapping(value = "/generatedemand", method = RequestMethod.GET)
	    public String search(final Model model, @ModelAttribute final DemandStatusDetails demandStatusDetails) {
	        loadViewData(model);
	        return "waterdemand-generate";
	    }

	

	/**
	 * Fills the four model attributes the form needs, so it must run before every return to
	 * waterdemand-generate, including each error path. currBillingCycle takes the first element of
	 * the descending installment list, or an empty string when the list is null or empty.
	 */
	private void loadViewData(final Model model) {
		
		 List<Installment> installmentList = installmentDao
				 .fetchInstallmentsuptocurrentDateInDescendingOrderByModuleAndDate(
				 moduleService.getModuleByName("Water Tax Management"), new Date(), 13);
	        // Batch names come straight from the bill generation table, de-duplicated and sorted,
	        // so the dropdown offers only batches already present there.
	        final String query = "select DISTINCT batchName from egwtr_billgeneration order by batchName";
	        @SuppressWarnings("unchecked")
			final List<String> batchNames = persistenceService.getSession()
	                .createSQLQuery(query).list();
	        model.addAttribute("connectionTypes", connectionTypeService.getActiveConnectionTypes());
	        model.addAttribute("billingCycles", installmentList);
	        model.addAttribute("batchNames", batchNames);
	        model.addAttribute("currBillingCycle",
	                installmentList != null && !installmentList.isEmpty() ? installmentList.get(0) : "");
	    }
	
	 @RequestMapping(value = "/generatedemand", method = RequestMethod.POST)
	    public String generateDemand(final Model model,
	            @ModelAttribute final DemandStatusDetails demandStatusDetails,
	            final RedirectAttributes redirectAttributes,
	            final BindingResult resultBinder) {
		 
		 // errorMessage doubles as the control flag: any non-empty value at the checks below
		 // returns the form instead of going on.
		 String message = "" ;
		 String errorMessage="";
		 ConnectionType connectionType = null;
		 ProcedureCall procedureCall = null;
		 WaterConnectionDetails wcd = null;
		 Installment previousInstallment = null;
		 ProcedureOutputs procedureOutputs = null;
		 ResultSetOutput output = null;
		 // flagw becomes "0" once a connection type conversion still in progress is seen, which
		 // stops a later active record in the loop from clearing that error.
		 String flagw="1";
			 Installment currentInstallment=null;
		 // A null or empty batch name, or a consumer number, selects consumer mode; otherwise batch mode runs.
		 if(demandStatusDetails.getBatchName() == null || demandStatusDetails.getBatchName().isEmpty()
				 || (demandStatusDetails.getConsumerNumber() != null && !demandStatusDetails.getConsumerNumber().isEmpty())){
		  List<WaterConnectionDetails> list = waterConnectionDetailsService.
				findConnectionDetailsByApplicationNumberOrConsumerCodeList(demandStatusDetails.getConsumerNumber());
		  // The rules run per record in list order, and later records overwrite errorMessage. A
		  // conversion in progress followed by an ordinary active record keeps the pending-fee
		  // message. An active NON_METERED conversion followed by an ordinary active record has
		  // its message cleared.
		  for (WaterConnectionDetails wcdnew : list) {
			if(wcdnew.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")&&
					wcdnew.getConnectionStatus().equals(ConnectionStatus.INPROGRESS)){
				 errorMessage = "Application is applied for Connection Type Conversion and Connection Type Conversion Fee is pending.So Kindly Pay that Fee First to proceed ";    
				 flagw="0";
			}
			
				
				if(wcdnew.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")&&
						wcdnew.getConnectionStatus().equals(ConnectionStatus.ACTIVE) &&
										 wcdnew.getConnectionType().getCode().equals("NON_METERED")){
					 errorMessage = "THIS CONNECTION IS METERED "; 
					 
				}
				
				if(!wcdnew.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")&&
						wcdnew.getConnectionStatus().equals(ConnectionStatus.ACTIVE)&&flagw=="1"){
					 errorMessage = ""; 
					
				}
			 
		}
		  // This is the active connection for the consumer number; a null result here later
		  // produces the Invalid Consumer Number error.
		  wcd =  waterConnectionDetailsService.
				  findConnectionDetailsByApplicationNumberOrConsumerCodeactive(demandStatusDetails.getConsumerNumber());
					// For a conversion connection, choosing NON_METERED on the form is rejected.
					if(demandStatusDetails.getConnectionType() != null && wcd != null
				    && wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")){
				    	    connectionType = connectionTypeService.findById(demandStatusDetails.getConnectionType());
				    		   if(connectionType.getCode().equals("NON_METERED")){
				    			   errorMessage = "THIS CONNECTION IS METERED "; 
				    		   }
				    }
		  
		 /*
		  * Search is by consumer code
		  */
		       
		 if(demandStatusDetails.getConnectionType() != null && wcd != null
		    && wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")){
		    	    // A conversion connection uses its own stored type and ignores the form's
		    	    // choice; otherwise the form's id is looked up.
		    	    connectionType = wcd.getConnectionType();	
		    	   
		    }else {
		    	connectionType = connectionTypeService.findById(demandStatusDetails.getConnectionType());
		    } 
		     
		    // Without a billing cycle nothing is generated, and the form is shown again without an
		    // error message.
		    if (demandStatusDetails.getBillingCycle() == null
	                || demandStatusDetails.getBillingCycle().isEmpty()){
	            loadViewData(model);
	            return "waterdemand-generate";
	            }
	            // The billing cycle is matched against installment descriptions within the water
	            // module; no match leaves currentInstallment null.
	            currentInstallment =
	                    installmentDao.getInstallmentByModuleAndDescription(moduleService.getModuleByName("Water Tax Management"),
	                    		demandStatusDetails.getBillingCycle());
	        } else{
	        	/*
	    		 * Search is with Batch number
	    		 */
	        if(demandStatusDetails.getConnectionType() != null){
		    	    // In batch mode the connection type is optional and stays null when none is
		    	    // chosen; it is used only on the job record.
		    	    connectionType = connectionTypeService.findById(demandStatusDetails.getConnectionType());
		    }
	        
	        if (demandStatusDetails.getBillingCycle() == null
	                || demandStatusDetails.getBillingCycle().isEmpty()) {
	            loadViewData(model);
	            return "waterdemand-generate";
	        }
	        currentInstallment = 
	        		installmentDao.getInstallmentByModuleAndDescription(moduleService.getModuleByName("Water Tax Management"),
	                		demandStatusDetails.getBillingCycle());
	        }
	        // The previous installment is the quarterly one that ends the day before the current
	        // one starts. A from date on the first of a month gives an end date on the last day of
	        // the prior month.
	        if (currentInstallment != null) {
	            final Module module = moduleDao.getModuleByName("Water Tax Management");
	            final Calendar cal = Calendar.getInstance();
	            cal.setTime(currentInstallment.getFromDate());
	            cal.add(Calendar.DATE, -1);
	            final Date endDate = cal.getTime();
	            previousInstallment = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate, "Quarterly");
	        }
	        
	       
	        // Consumer generation needs both a resolved installment and a consumer number. With no
	        // installment, neither generation branch runs, and the success view shows an empty
	        // message unless an error was collected.
	        if(currentInstallment != null && demandStatusDetails.getConsumerNumber() != null
	        		&& !demandStatusDetails.getConsumerNumber().isEmpty()){
	        	
	        	
	        if(wcd == null){
	        	errorMessage = "Invalid Consumer Number";
	        }
	
	        // Errors from the loop, the NON_METERED check or the missing connection stop the
	        // request before the stored procedure is built.
	        if (errorMessage!=null && !errorMessage.isEmpty()) {
	            model.addAttribute("errorMessage", errorMessage);
	            loadViewData(model);
	            return "waterdemand-generate";
	        } else {
	             // All six IN parameters are registered and bound by name. batch_id is 0 in
	             // consumer mode, and in_prev_inst_id is bound to null when no previous
	             // installment exists.
	             procedureCall = persistenceService.getSession().
	                    createStoredProcedureCall("wtms_demand_generation_for_consumer_code");
	             procedureCall.registerParameter("connection_type", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("connection_type").bindValue(connectionType.getId());
	             procedureCall.registerParameter("in_consumercode", String.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_consumercode").bindValue(demandStatusDetails.getConsumerNumber());
	             procedureCall.registerParameter("in_idconndetail", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_idconndetail").bindValue(wcd.getId());
	             procedureCall.registerParameter("in_curr_inst_id", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_curr_inst_id").bindValue(currentInstallment.getId().longValue());
	             procedureCall.registerParameter("in_prev_inst_id", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_prev_inst_id").bindValue(previousInstallment!= null ? previousInstallment.getId().longValue() : previousInstallment);
	             procedureCall.registerParameter("batch_id", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("batch_id").bindValue(0l);
	           if(procedureCall != null){
	               try{
		             // getOutputs executes the procedure and the single result of the first output
		             // is read. Any failure is turned into errorMessage instead of being thrown.
		             procedureOutputs = procedureCall.getOutputs();
		             output = (ResultSetOutput) procedureOutputs.getCurrent();
		              output.getSingleResult();
	             }catch(Exception e){
	            	 if(e instanceof GenericJDBCException){
	    	 
	     	        	GenericJDBCException gje=((GenericJDBCException)e);
	     	        	// Keeps the text between the first ERROR: marker and the Where: PL/pgSQL
	     	        	// context. For "ERROR: demand exists Where: PL/pgSQL function" the message
	     	        	// becomes " demand exists ". Without an ERROR: marker the full SQL message
	     	        	// is used, and a null message gives an empty string.
	     	        	errorMessage = gje.getSQLException().getMessage() !=null ? 
	     	        			    gje.getSQLException().getMessage().split("ERROR:").length> 1 ? 
	     	        			    	gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL").length > 1 ? gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL")[0] : gje.getSQLException().getMessage().split("ERROR:")[1]
	     	        			     : gje.getSQLException().getMessage() :"";
	    	 
	     			}else{
	     				errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
	     			}
	     	        if(LOGGER.isDebugEnabled())
	     	        	LOGGER.debug(e.getMessage());
	      	      
	             }
	           }
	           
	        

	          
	       // The success text is set even when the procedure failed. The error check below runs
	       // first and returns the form, so the text is shown only on success.
	       message = messageSource.getMessage("msg.demand.gen.for.consumer.number.success",
                   new String[] { demandStatusDetails.getConsumerNumber() }, null);
	        }
	       
	        }
	        
	        if (errorMessage!=null && !errorMessage.isEmpty()) {
	            model.addAttribute("errorMessage", errorMessage);
	            loadViewData(model);
	            return "waterdemand-generate";
	        }
	         if (currentInstallment != null && demandStatusDetails.getBatchName() != null
	        		 && !demandStatusDetails.getBatchName().isEmpty() && (demandStatusDetails.getConsumerNumber() == null
	                 || demandStatusDetails.getConsumerNumber().isEmpty())) {
	            // The batch's boundary type is read from one of its rows; it is part of the key
	            // used to detect a duplicate job.
	            final String query = "select boundaryType from egwtr_billgeneration where batchName =:batchName limit 1";
				final String boundaryType = (String) persistenceService.getSession().
	            		createSQLQuery(query)
	                    .setString("batchName", demandStatusDetails.getBatchName())
	                    .uniqueResult();
	            final WaterChargeBatchJobDetails existingJob = waterChargeBatchJobDetailsService. 
	            		findActiveJobDetailsByInstallmentBatchNameAndJobType(currentInstallment.getId() ,demandStatusDetails.getBatchName(),
	                            boundaryType, "DEMAND");
	            // An active DEMAND job for the same installment, batch and boundary type blocks a
	            // second one. That error text is still shown on the success view as message.
	            if (existingJob != null && existingJob.getId() != null)
	                message = messageSource.getMessage("msg.demand.gen.for.batch.error",
	                        new String[] { currentInstallment.getDescription(), demandStatusDetails.getBatchName() }, null);
	            else {
	                // Only a job record is persisted here; this request computes no demand for the
	                // batch.
	                final WaterChargeBatchJobDetails jobDetails = new WaterChargeBatchJobDetails();
	                jobDetails.setJobType("DEMAND");
	                jobDetails.setActive(true);
	                jobDetails.setInstallment(currentInstallment);
	                jobDetails.setConnectionType(connectionType);
	                jobDetails.setBatchName(demandStatusDetails.getBatchName());
	                jobDetails.setBoundaryType(boundaryType);
	                jobDetails.setJobName(
	                        "Generate Demand For " + currentInstallment.getDescription());
	                waterChargeBatchJobDetailsService.create(jobDetails);

	                 message = messageSource.getMessage("msg.demand.gen.for.batch.success",
	                        new String[] { currentInstallment.getDescription(), demandStatusDetails.getBatchName() }, null);
	               
	            }
	        }
	    
	         
           // Both modes end here, and message stays empty when no branch set it.
           model.addAttribute("message", message);
            model.addAttribute("demandStatusDetails", demandStatusDetails);
            return "waterdemand-generate-success";
	  
	 }
}
