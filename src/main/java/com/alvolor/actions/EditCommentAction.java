/*
 * Creates, edits or deletes a page comment through the comment service obtained from Zen. save
 * chooses a command from commentId and parentId and executes it, and after a create it copies the
 * new comment's id back into commentId for the view. remove deletes the comment with commentId,
 * and execute only returns "input" to show the form.
 */
package com.alvolor.actions;

import com.atlassian.confluence.content.service.comment.CreateCommentCommand;
import com.atlassian.confluence.content.service.comment.DeleteCommentCommand;
import com.atlassian.confluence.core.service.ServiceCommand;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.alvolor.core.Zen;

public class EditCommentAction extends AbstractPageAction {
    protected long parentId;
    protected long commentId;
    protected String content;
    
    public String execute() throws Exception {
  	  return "input";
    }
    
    public String save() throws Exception {
  	  ServiceCommand serviceCommand;
  	  // Zero means no comment yet: a nonzero commentId edits that comment; otherwise a parentId of
  	  // 0 creates a top-level comment on the page, and any other parentId, e.g. 42, creates a
  	  // reply under comment 42.
  	  if (getCommentId() != 0)
        serviceCommand = Zen.getCommentService().newEditCommentCommand(getCommentId(), getContent()); 
  	  else if (getParentId() == 0)
  		serviceCommand = Zen.getCommentService().newCreateCommentCommand(
  	    		getPageId(), getContent());
  	  else
  		serviceCommand = Zen.getCommentService().newCreateCommentCommand(getPageId(), 
  				getParentId(), getContent());
  	  serviceCommand.execute();
  	  // Only the two create branches run when commentId is 0, and both build a
  	  // CreateCommentCommand, so the cast matches the command chosen above.
  	  if (getCommentId() == 0) {
  		Comment comment = ((CreateCommentCommand)serviceCommand).getComment();
  		// If no comment comes back, commentId stays 0.
  		if (comment != null)
  		  setCommentId(comment.getId());
  	  }
  	  return SUCCESS;
    }
    
    public String remove() throws Exception {
    	DeleteCommentCommand command = Zen.getCommentService().newDeleteCommentCommand(getCommentId());
    	command.execute();
   	  	return SUCCESS;
    }
    
    public Comment getComment() {
    	return Zen.getComment(getCommentId());
    }
    
    public String getContent() {
  	  return content;
    }
    
    public long getParentId() {
  	  return parentId;
    }
    
    public void setContent(String content) {
  	  this.content = content;
    }
    
    public void setParentId(long parentId) {
  	  this.parentId = parentId;
    }
    
    public long getCommentId() {
  	  return commentId;
    }
    
    public void setCommentId(long commentId) {
  	  this.commentId = commentId;
    }
}
