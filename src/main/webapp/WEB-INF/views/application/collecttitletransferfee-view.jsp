<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<c:set var="t" value="${waterConnectionDetailsTitleTransfer}"/>
<h2>Title transfer fee of application ${t.applicationNumber}</h2>
<p>Connection ${t.connectionDetails.connection.consumerCode}, ${connectionType}, ${billingType} billing</p>
<c:forEach items="${feeDetails}" var="f"><p>${f.key}: ${f.value}</p></c:forEach>
<p>Due: ${waterTaxDueforParent}</p>
<form method="post" action="${pageContext.request.contextPath}/search/changeoftitlesearch/generatebilltitletransfer/${t.applicationNumber}">
<input type="hidden" name="applicationTypeCode" value="TITLETRANSFER"/><input type="submit" value="Pay"/>
</form>
</body></html>
