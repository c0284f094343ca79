<html><body>
<h2>Conversion fee of ${applicationCode}</h2>
<p>Owner ${waterConnectionDetails.connection.waterConnectionOwnerInfo[0].owner.name}; ${connectionType}, billing type ${billingType}</p>
<p>Conversion fee ${feeDetails}; total due ${waterTaxDueforParent}</p>
<form method="post" action="${pageContext.request.contextPath}/application/conversionofconnectiontype/update-mobileemailctc/${applicationCode}">
<input type="hidden" name="collectionType" value="connectiontypeconversion"/>
<input type="hidden" name="applicationCode" value="${applicationCode}"/>
<input type="hidden" name="applicationTypeCode" value="CONNECTIONTYPECONVERSION"/>
<input type="submit" value="Pay"/>
</form>
<a href="${pageContext.request.contextPath}/application/conversionofconnectiontype/application-success-connectiontypeconversion?applicationCode=${applicationCode}">Acknowledgement</a>
</body></html>
