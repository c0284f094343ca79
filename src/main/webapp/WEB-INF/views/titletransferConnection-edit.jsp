<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="t" value="${waterTitleTransfer}"/><c:set var="d" value="${t.connectionDetails}"/><c:set var="e" value="${mode == 'edit'}"/>
<c:set var="n" value="${d.connection.waterConnectionOwnerInfo[0].owner}"/>
<c:set var="o" value="connectionDetails.connection.waterConnectionOwnerInfo[0].owner."/>
<html><body>
<h2>Title transfer ${t.applicationNumber}</h2>
<p style="color:red">${errorMessage}</p>
<form method="post" enctype="multipart/form-data"
 action="${pageContext.request.contextPath}/application/updatetitletransfer/${t.applicationNumber}">
<p>Water connection ${d.connection.consumerCode}, ${d.connection.address}; applied on ${t.applicationDate}; previous owner
${t.transferee.name}; fees ${t.titletransferfee} and ${t.otherfee}. Status ${t.status.description}, state ${currentState}.</p>
<p>New owner: <c:choose><c:when test="${e}">name <input name="${o}name" value="${n.name}"/>
mobile <input name="${o}mobileNumber" value="${n.mobileNumber}"/> e-mail <input name="${o}emailId" value="${n.emailId}"/>
</c:when><c:otherwise>${n.name} ${n.mobileNumber} ${n.emailId}</c:otherwise></c:choose></p>
<p>Usage <select disabled><c:forEach items="${usageTypes}" var="x"><option ${x.id == d.usageType.id ? 'selected' : ''}>${x.name}</option></c:forEach></select>
category <select disabled><c:forEach items="${connectionCategories}" var="x"><option ${x.id == d.category.id ? 'selected' : ''}>${x.name}</option></c:forEach></select>
pipe size <select disabled><c:forEach items="${pipeSizes}" var="x"><option ${x.id == d.pipeSize.id ? 'selected' : ''}>${x.code}</option></c:forEach></select></p>
<p>Documents:<br/><c:forEach items="${applicationDocList}" var="x" varStatus="i">${x.documentNames.documentName}:
<c:forEach items="${x.supportDocs}" var="f">${f.fileName} </c:forEach>
<c:if test="${e}"><input type="file" name="connectionDetails.applicationDocs[${i.index}].files"/></c:if><br/></c:forEach>
<c:if test="${not empty t.approvalLetter}">
<a href="${pageContext.request.contextPath}/application/approvalLetter/view/${t.applicationNumber}">Approval letter</a></c:if></p>
<p>History:<br/><c:forEach items="${applicationHistory}" var="h">${h.lastModifiedDate} ${h.value} by ${h.senderName}, with
${h.ownerPosition.name}: ${h.comments}<br/></c:forEach></p>
<input type="hidden" name="mode" value="${mode}"/><input type="file" name="files" hidden/>
Action <select name="workFlowAction"><c:forEach items="${validActionList}" var="a"><option>${a}</option></c:forEach></select>
to <select name="approvalPosition"><option value="">my own position</option><c:forEach items="${approverPositions}" var="a">
<option value="${a.position.id}">${a.position.name} ${a.employee.name}</option></c:forEach></select>
Comments <input name="approvalComent"/> <input type="submit" value="Send"/>
</form>
</body></html>
