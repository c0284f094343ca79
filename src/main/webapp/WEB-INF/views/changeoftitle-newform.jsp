<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="p" value="${fn:substringAfter(requestScope['javax.servlet.forward.request_uri'], 'changeoftitle-newform/')}"/>
<c:set var="w" value="${fn:endsWith(p, ',water')}"/>
<c:set var="o" value="connectionDetails.connection.${w ? 'water' : 'sewerage'}ConnectionOwnerInfo[0].owner."/>
<html><body>
<h2>Title transfer application</h2>
<p style="color:red">${errorMessage}</p>
<jsp:include page="titletransfer-connections.jsp"/>
<form method="post" enctype="multipart/form-data"
 action="${pageContext.request.contextPath}/search/changeoftitlesearch/changeoftitle-create/${p}">
<input type="hidden" name="connectionDetails.connection.consumerCode" value="${waterConnectionDetails.connection.consumerCode}"/>
<input type="hidden" name="connectionDetails.connection.shscNumber" value="${sewerageApplicationDetails.connection.shscNumber}"/>
New owner: name <input name="${o}name"/> mobile <input name="${o}mobileNumber"/> e-mail <input name="${o}emailId"/><br/>
Application date (dd/MM/yyyy) <input name="applicationDate"/> Reason <input name="titletransferreason"/>
Comments <input name="titletransfercomments"/><br/>
Title transfer fee <input name="titletransferfee"/>
<c:if test="${fn:endsWith(p, ',integrated')}">Water title transfer fee <input name="watertitletransferfee"/></c:if>
Other fee <input name="otherfee"/><br/>
<c:choose><c:when test="${w}"><c:forEach items="${documentNamesList}" var="d" varStatus="i">${d.documentName}
<input type="hidden" name="connectionDetails.applicationDocs[${i.index}].documentNames.id" value="${d.id}"/>
<input type="file" name="connectionDetails.applicationDocs[${i.index}].files"/><br/></c:forEach></c:when>
<c:otherwise><c:forEach items="${applicationDocumentNamesList}" var="d" varStatus="i">${d.description}
<input type="hidden" name="connectionDetails.appDetailsDocument[${i.index}].documentTypeMaster.id" value="${d.id}"/>
<input type="file" name="connectionDetails.appDetailsDocument[${i.index}].files"/><br/></c:forEach></c:otherwise></c:choose>
<input type="file" name="files" hidden/>
Action <select name="workFlowAction"><c:forEach items="${validActionList}" var="a"><option>${a}</option></c:forEach></select>
to <select name="approvalPosition"><c:if test="${not empty currentDesignation}"><option value="">my own position</option></c:if><c:forEach items="${approverPositions}" var="a">
<option value="${a.position.id}">${a.position.name} ${a.employee.name}</option></c:forEach></select>
Comments <input name="approvalComent"/> <input type="submit" value="Apply"/>
</form>
</body></html>
